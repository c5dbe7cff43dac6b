/*
 * Loads the product list for the picker and builds per-product lookup maps for the item cards. On
 * each recomposition it filters the list in memory by chip type and search text. The list reloads
 * when the switcher or location changes, and each new list reruns the map-building effect. The
 * selection state in pilihan is shared with the card content and read back by the add button,
 * which hands over a snapshot and then clears it.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.models.v_BarangModel
import snr.keikopos.models.v_StockByBatchModel
import snr.keikopos.shared.repository.StockPerLokasi
import snr.keikopos.util.cocokKata

/**
 * Pencari barang yang berlaku (kode atau nama), satu kartu per barang ([CariBarangItemContent]) dengan
 * stok per lokasi (atau hanya barang di [currentLokasi] bila diisi), disaring chip tipe produk
 * ([CariBarangCategoryItem]); memilih satu memanggil [onSelect] dengan barang itu. Dengan
 * [multiSelect], klik barang tanpa unit/varian menandainya, dan tombol Tambah menyerahkan semua yang
 * ditandai sekaligus (qty 1, harga barang bila [showHargaInput]); barang ber-unit/varian tetap
 * dipilih satu per satu.
 */
@Composable
fun CariBarang(
    onClose: () -> Unit = {},
    onSelect: (v_BarangModel) -> Unit,
    showHpp: Boolean = false,
    excludeTipeProduk: List<String>? = emptyList(),
    currentLokasi: String? = "",
    initialSearch: String? = "",
    multiSelect: Boolean = false,
    onMultiSelect: ((Map<String, Pair<v_BarangModel, Double>>) -> Unit)? = null,
    showHargaInput: Boolean = false,
    onMultiSelectWithHarga: ((Map<String, Triple<v_BarangModel, Double, Double>>) -> Unit)? = null,
    flexiblePrice: Boolean = false,
    manualPrice: Boolean = false,
) {
    val switcher = LocalRepositorySwitcher.current
    // A null location is treated as blank. Blank loads the general list; otherwise every row is
    // fetched and narrowed to that location with status 1.
    val lokasi = currentLokasi.orEmpty()
    val semua by produceState(emptyList<v_BarangModel>(), switcher, lokasi) {
        value = if (lokasi.isBlank()) switcher.barangRepository.getVBarangList()
        else switcher.barangRepository.getVBarangListSemua().filter { it.lokasi == lokasi && it.status == 1 }
    }
    // Isi kartu: stok per lokasi, jumlah unit tersedia dan harga, varian, stok batch.
    val stockMap = remember { mutableStateOf(mapOf<String, List<StockPerLokasi>>()) }
    val unitStockMap = remember { mutableStateOf(mapOf<String, Pair<Int, Any?>>()) }
    val varianStockMap = remember { mutableStateOf(mapOf<String, List<Any>>()) }
    val batchStockMap = remember { mutableStateOf(mapOf<String, v_StockByBatchModel>()) }
    val hargaCustomerMap = remember { mutableStateOf(mapOf<String, String>()) }
    LaunchedEffect(semua) {
        val db = DatabaseHelper.database
        // Stock per location is built from all rows regardless of currentLokasi, and rows without
        // a location are skipped.
        stockMap.value = switcher.barangRepository.getVBarangListSemua()
            .mapNotNull { b -> b.lokasi?.let { b.kode to StockPerLokasi(it, b.stok) } }
            .groupBy({ it.first }, { it.second })
        val unit = db.barangUnitDao().selectAllList().filter { it.isDeleted == 0 && it.status == "TERSEDIA" }
            .groupingBy { it.kodeBarang }.eachCount()
        // Pairs the count of units that are not deleted and have status TERSEDIA with hpp when
        // showHpp is set, otherwise with harga. A product with 3 such units gives (3, harga), and
        // one with none gives 0.
        unitStockMap.value = semua.associate { it.kode to ((unit[it.kode] ?: 0) to (if (showHpp) it.hpp else it.harga)) }
        varianStockMap.value = db.barangVarianDao().selectAllList().filter { it.isDeleted == 0 }.groupBy { it.kodeBarang }
        // Batch stock is summed per product within the chosen location, or across all locations
        // when it is blank. The price comes from the loaded list and is null when the code is not
        // there.
        batchStockMap.value = db.batchStockDao().selectAllList()
            .filter { it.isDeleted == 0 && (lokasi.isBlank() || it.lokasi == lokasi) }
            .groupBy { it.kodeBarang }
            .mapValues { (kode, b) -> v_StockByBatchModel(b.sumOf { it.stok }, semua.firstOrNull { it.kode == kode }?.harga) }
    }
    var cari by remember { mutableStateOf(initialSearch.orEmpty()) }
    val kategori = remember { mutableStateOf(SEMUA_TIPE) }
    val halaman = remember { mutableIntStateOf(1) }
    val dikecualikan = excludeTipeProduk.orEmpty()
    // Products with a null tipeProduk are never excluded here, but they get no chip, since the
    // chip list keeps only distinct non-null types, sorted, after Semua.
    val tersedia = semua.filter { it.tipeProduk !in dikecualikan }
    val daftarTipe = listOf(SEMUA_TIPE) + tersedia.mapNotNull { it.tipeProduk }.distinct().sorted()
    // The row must match both the chip and the search text, with cocokKata checked against kode
    // and nama.
    val hasil = tersedia.filter {
        (kategori.value == SEMUA_TIPE || it.tipeProduk == kategori.value) && cocokKata(arrayOf(it.kode, it.nama), cari)
    }
    val pilihan = remember { mutableStateMapOf<String, v_BarangModel>() }
    val barisDipilih = remember { mutableIntStateOf(-1) }
    // Returns a row renderer that the lazy list calls with the item scope and the row index.
    val kartu = CariBarangItemContent(
        hasil, pilihan, multiSelect, lokasi, barisDipilih, unitStockMap, varianStockMap, stockMap,
        onSelect, showHpp, batchStockMap, hargaCustomerMap,
    )
    val chip = CariBarangCategoryItem(daftarTipe, kategori, halaman)
    Column(Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd)) {
        LocalHeaderSection("Cari Barang", "Pilih barang untuk filter", onClose)
        CustomInput(cari, { cari = it }, label = "Cari barang (kode/nama)", modifier = Modifier.fillMaxWidth())
        // Chips appear only when at least one real type exists besides Semua.
        if (daftarTipe.size > 1) {
            LazyRow(Modifier.padding(vertical = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                items(daftarTipe.size) { chip(this, it) }
            }
        }
        LazyColumn(Modifier.heightIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // kode is the row key, so each code must appear only once in hasil.
            items(hasil.size, key = { hasil[it].kode }) { kartu(this, it) }
        }
        if (multiSelect && pilihan.isNotEmpty()) {
            CustomButton("Tambah ${pilihan.size} barang", {
                // toMap copies the selection before pilihan is cleared below, so callers keep the
                // items.
                val terpilih = pilihan.toMap()
                // If showHargaInput is set but no price callback is given, the selection falls
                // back to onMultiSelect.
                if (showHargaInput && onMultiSelectWithHarga != null) {
                    // Each item goes out with quantity 1.0 and its harga as the price, or 0.0 when
                    // harga is null.
                    onMultiSelectWithHarga(terpilih.mapValues { (_, b) -> Triple(b, 1.0, b.harga ?: 0.0) })
                } else {
                    onMultiSelect?.invoke(terpilih.mapValues { (_, b) -> b to 1.0 })
                }
                pilihan.clear()
                onClose()
            })
        }
    }
}

/** Chip tipe produk yang menampilkan semua barang. */
private const val SEMUA_TIPE = "Semua"
