/*
 * Maps a report title to the filter controls it needs and, for some titles, to a web report path.
 * It also provides a query-string escaper and a loader that puts active users into Compose state.
 * Both lookups match the same exact title strings, so a title must be spelled identically in both
 * to get filters and a route. A title found only in the filter lookup still gets its filters, but
 * its route is null. The escaper `enc` first replaces "%" so that the escapes it adds later are
 * not escaped again; for example "50% a&b" becomes "50%25%20a%26b".
 */
package snr.keikopos.feature.laporan

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import snr.keikopos.db.dao.UserDao
import snr.keikopos.db.entities.UserEntity

/**
 * Matching is exact and case-sensitive, so each title's spelling and capitalisation is part of its
 * key. A title that matches no branch falls to the else branch, which returns FilterConfig() with
 * every field at its default. Each branch passes its leading positional arguments first and named
 * flags after. For example, "Stock" sets only showJenis, showLokasi and showBarang and leaves the
 * positional ones at their defaults, while "Opname" also sets the first positional argument to
 * true. The two Biaya Expedisi titles share one branch and get the same config.
 */
fun getFilterConfig(name: String): FilterConfig = when (name) {
    "Group By Barang" -> FilterConfig(true, true, true, showCustomer = true, showBarang = true, showUserId = true)
    "Hutang Pajak & Service" -> FilterConfig(true)
    "Paket Pajak" -> FilterConfig(true)
    "Opname" -> FilterConfig(true, showLokasi = true, showBarang = true)
    "Stok per Varian" -> FilterConfig(showBarang = true)
    "Sales Sumaries BKP/NonBKP" -> FilterConfig(true, true, true, showCustomer = true, showBarang = true)
    "Cara Bayar" -> FilterConfig(true, true, true, showCustomer = true, showBarang = true, showUserId = true)
    "Menu Terlaris" -> FilterConfig(true, showBarang = true)
    "Kartu Stock" -> FilterConfig(true, showLokasi = true, showBarang = true)
    "Neraca - Mutasi" -> FilterConfig(true)
    "Daftar Piutang" -> FilterConfig(showCustomer = true)
    "Arus Kas" -> FilterConfig(true)
    "Retur Beli" -> FilterConfig(true, showLokasi = true, showSupplier = true)
    "Retur Jual" -> FilterConfig(true, showLokasi = true, showCustomer = true)
    "Kartu Unit" -> FilterConfig(true, showBarang = true)
    "Stok Unit per Kode Produksi" -> FilterConfig(true, showBarang = true)
    "Mutasi Stock" -> FilterConfig(true, showLokasi = true, showBarang = true, showMutasiFilter = true)
    "Daftar Hutang" -> FilterConfig(showSupplier = true)
    "Penjualan per Tipe Customer" -> FilterConfig(true, showTipeCustomer = true)
    "Laba Rugi Multi-Bulan" -> FilterConfig(true, showCompareMode = true)
    "Daftar Customer" -> FilterConfig(showCustomer = true)
    "Group By Customer" -> FilterConfig(true, true, true, showCustomer = true, showBarang = true, showUserId = true)
    "Biaya Operasional" -> FilterConfig(true, showLokasi = true)
    "Daftar Produk" -> FilterConfig(showJenis = true, showLokasi = true, showSupplier = true)
    "Unit WIP" -> FilterConfig(showBarang = true)
    "Penjualan per Tipe Order" -> FilterConfig(true)
    "Perhitungan Stok" -> FilterConfig(showJenis = true, showLokasi = true, showBarang = true)
    "Piutang Jatuh Tempo" -> FilterConfig(true, showCustomer = true)
    "Neraca - Skontro" -> FilterConfig(true, showCompareMode = true)
    "SPK" -> FilterConfig(true, showLokasi = true, showBarang = true, showSpk = true, showStatus = true)
    "By Supplier" -> FilterConfig(true, showSupplier = true)
    "Stock" -> FilterConfig(showJenis = true, showLokasi = true, showBarang = true)
    "Perubahan Modal" -> FilterConfig(true)
    "Neraca - Staffel" -> FilterConfig(true, showCompareMode = true)
    "Top Sales" -> FilterConfig(true, true, true, showCustomer = true, showBarang = true, showLimit = true, showUserId = true)
    "Pembayaran Hutang" -> FilterConfig(true, showSupplier = true)
    "Penjualan Unit" -> FilterConfig(true, showBarang = true)
    "Group By Nota" -> FilterConfig(true, true, true, showCustomer = true, showBarang = true, showUserId = true)
    "Group By User" -> FilterConfig(true, true, true, showCustomer = true, showBarang = true, showUserId = true)
    "Head Detail" -> FilterConfig(true, showSupplier = true)
    "Sales & Stock" -> FilterConfig(true, true, true, true, showBarang = true)
    "Penjualan per Pelayan" -> FilterConfig(true)
    "Buku Besar HTML" -> FilterConfig(true, showAkun = true)
    "Penggunaan Stok" -> FilterConfig(true, showBarang = true)
    "Sales Sumaries NoDetail" -> FilterConfig(true, true, true, showCustomer = true, showBarang = true)
    "Penjualan per Meja" -> FilterConfig(true)
    "Penerimaan Piutang" -> FilterConfig(true, showCustomer = true)
    "Mutasi Stock Detail" -> FilterConfig(true, showLokasi = true, showBarang = true, showMutasiFilter = true)
    "Laba Rugi HTML" -> FilterConfig(true, showCompareMode = true)
    "Daftar Supplier" -> FilterConfig(showSupplier = true)
    "Sales Users" -> FilterConfig(true, showUserId = true)
    "Hutang Jatuh Tempo" -> FilterConfig(true, showSupplier = true)
    "Kartu Hutang" -> FilterConfig(true, showSupplier = true)
    "By Barang" -> FilterConfig(true, showBarang = true)
    "Nilai Stock" -> FilterConfig(showJenis = true, showLokasi = true, showBarang = true)
    "Sales Sumaries With Detail" -> FilterConfig(true, true, true, showCustomer = true, showBarang = true)
    "HPP Produk Jadi" -> FilterConfig(true)
    "Mutasi Unit" -> FilterConfig(true, showBarang = true)
    "By Nota" -> FilterConfig(true, showLokasi = true)
    "Biaya Expedisi (Per Nota)", "Biaya Expedisi per Expedisi" -> FilterConfig(true)
    // Posisi hutang per tanggal "Sampai"; "Dari" tidak dipakai.
    "Daftar Hutang Expedisi" -> FilterConfig(true)
    "Sales Sumaries" -> FilterConfig(true, true, true, showCustomer = true, showBarang = true)
    "Sales Sumaries WIth More Detail" -> FilterConfig(true, true, true, showCustomer = true, showBarang = true)
    else -> FilterConfig()
}

/**
 * Returns a relative path with no leading slash, or null for any title without a web report. That
 * includes titles that do have a filter config, such as "Kartu Stock" or "Arus Kas", so callers
 * must handle null. Similar titles map to different domains: "Group By Barang" goes to the Sales
 * detail path, while "By Barang" goes to the Purchase detail path. For example, "Retur Jual"
 * yields "api/WebReport/ReturJual".
 */
fun buildReportRoute(name: String): String? = when (name) {
    "Group By Barang" -> "api/WebReport/Sales/Detail/GroupByBarang"
    "Opname" -> "api/WebReport/Stock/Opname"
    "Sales Sumaries BKP/NonBKP" -> "api/WebReport/Sales/Sumaries/BKP"
    "Cara Bayar" -> "api/WebReport/Sales/Head/GroupByCaraBayar"
    "Daftar Piutang" -> "api/WebReport/Customer/DaftarPiutang"
    "Retur Beli" -> "api/WebReport/ReturBeli"
    "Retur Jual" -> "api/WebReport/ReturJual"
    "Daftar Hutang" -> "api/WebReport/Supplier/DaftarHutang"
    "Daftar Customer" -> "api/WebReport/Customer/DaftarCustomer"
    "Group By Customer" -> "api/WebReport/Sales/Head/GroupByCustomer"
    "Biaya Operasional" -> "api/WebReport/BiayaOperasional"
    "Daftar Produk" -> "api/WebReport/DaftarProduk"
    "Piutang Jatuh Tempo" -> "api/WebReport/Customer/PiutangJatuhTempo"
    "By Supplier" -> "api/WebReport/Purchase/Head/GroupBySupplier"
    "Stock" -> "api/WebReport/Stock/Stock"
    "Top Sales" -> "api/WebReport/Sales/TopSales"
    "Pembayaran Hutang" -> "api/WebReport/Supplier/PembayaranHutang"
    "Group By Nota" -> "api/WebReport/Sales/Detail/GroupByNota"
    "Group By User" -> "api/WebReport/Sales/Head/GroupByUser"
    "Head Detail" -> "api/WebReport/Purchase/HeadDetail"
    "Sales & Stock" -> "api/WebReport/Sales/SalesAndStock"
    "Sales Sumaries NoDetail" -> "api/WebReport/Sales/Sumaries/NoDetail"
    "Penerimaan Piutang" -> "api/WebReport/Customer/PenerimaanPiutang"
    "Daftar Supplier" -> "api/WebReport/Supplier/DaftarSupplier"
    "Sales Users" -> "api/WebReport/Sales/RekapUser"
    "Hutang Jatuh Tempo" -> "api/WebReport/Supplier/HutangJatuhTempo"
    "By Barang" -> "api/WebReport/Purchase/Detail/GroupByBarang"
    "Sales Sumaries With Detail" -> "api/WebReport/Sales/Sumaries/Detail"
    "By Nota" -> "api/WebReport/Purchase/Detail/GroupByNota"
    "Sales Sumaries" -> "api/WebReport/Sales/Sumaries/Sumaries"
    "Sales Sumaries WIth More Detail" -> "api/WebReport/Sales/Sumaries/DetailDetail"
    else -> null
}

// Escapes only the characters that would break a query string value
fun String.enc(): String =
    replace("%", "%25").replace(" ", "%20").replace("&", "%26").replace("?", "%3F").replace("=", "%3D")
        .replace("+", "%2B").replace("#", "%23")

/**
 * Must be called from composition. It returns a state that starts as an empty list and is filled
 * once the load finishes, so the UI should expect an empty list at first.
 */
@Composable
fun UserDao.getActiveUsersList(): State<List<UserEntity>> {
    // remember keeps the same state object across recompositions. Without it, a recomposition
    // would create a fresh empty state that the already-started effect never writes to.
    val state = remember { mutableStateOf<List<UserEntity>>(emptyList()) }
    // The Unit key runs the load once per entry into composition, not on recomposition, so later
    // changes to the users are not picked up. If the caller leaves composition before the load
    // finishes, the effect's coroutine is cancelled and the list stays empty.
    LaunchedEffect(Unit) {
        // The query runs inside the effect's coroutine, so composition is not held up waiting for
        // it, and nothing here catches a failure it throws.
        state.value = getActiveUsers()
    }
    // The State itself is returned rather than its value, so callers that read .value during
    // composition recompose when the load writes the list.
    return state
}
