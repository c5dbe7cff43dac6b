/*
 * Builds one of the extra reports listed in LAPORAN_TAMBAHAN for the current filter and shows it
 * as HTML or writes it as an .xlsx workbook. generateLaporanTambahan reads the selected title and
 * chooses the output mode. It then switches to the IO dispatcher and branches on the title to an
 * accounting builder, a list helper, the stock card and stock mutation calculators, or salesGroup.
 * kartuStock and mutasiStockDetail rebuild past balances by working backwards from the current
 * stock through the stock movements. salesGroup narrows the sale headers and details by customer,
 * user and item before grouping them. Output reaches the caller through the shared reportUrl and
 * showViewer states, or through fileDownloader for workbooks.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.akuntasi.buildArusKasHtml
import snr.keikopos.feature.laporan.akuntasi.buildLabaRugiMultiBulanHtml
import snr.keikopos.feature.laporan.akuntasi.buildPerubahanModalHtml
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.generator.ListReportGenerator
import snr.keikopos.feature.laporan.generator.defaultReportDir
import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.feature.laporan.helper.generateHppProdukJadi
import snr.keikopos.feature.laporan.helper.generateKartuStockPerRoll
import snr.keikopos.feature.laporan.helper.generateMutasiStockPerRoll
import snr.keikopos.feature.laporan.helper.generatePenjualanRoll
import snr.keikopos.feature.laporan.helper.generateRollWip
import snr.keikopos.feature.laporan.helper.generateStokPerVarian
import snr.keikopos.feature.laporan.helper.generateStokRollPerKodeProduksi
import snr.keikopos.feature.laporan.html_builder.StockCardRow
import snr.keikopos.feature.laporan.html_builder.buildKartuStockHtml
import snr.keikopos.feature.laporan.html_builder.buildMutasiStockDetailHtml
import snr.keikopos.feature.laporan.penjualan.SalesGroupBy
import snr.keikopos.feature.laporan.penjualan.SalesGroupReportData
import snr.keikopos.feature.laporan.penjualan.SalesGroupRow
import snr.keikopos.feature.laporan.penjualan.SalesGroupedReportGenerator
import snr.keikopos.feature.laporan.tempDir
import snr.keikopos.services.FileDownloader
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.logToFile

/** Laporan akuntansi yang hanya berupa HTML: kedua tombol membuat HTML-nya. */
internal val LAPORAN_HTML_SAJA = setOf("Arus Kas", "Perubahan Modal", "Laba Rugi Multi-Bulan")

/** Laporan penjualan per kelompok ([SalesGroupedReportGenerator]). */
internal val LAPORAN_GROUP_BY = mapOf(
    "Group By Barang" to SalesGroupBy.BARANG,
    "Group By Nota" to SalesGroupBy.NOTA,
    "Group By Customer" to SalesGroupBy.CUSTOMER,
    "Group By User" to SalesGroupBy.USER,
    "Cara Bayar" to SalesGroupBy.CARA_BAYAR,
    "Top Sales" to SalesGroupBy.TOP_SALES,
    "Sales Users" to SalesGroupBy.SALES_USERS,
    "Sales & Stock" to SalesGroupBy.SALES_STOCK,
    "Penjualan per Tipe Customer" to SalesGroupBy.TIPE_CUSTOMER,
)

/** Semua judul yang dibuat [generateLaporanTambahan]. */
internal val LAPORAN_TAMBAHAN = LAPORAN_HTML_SAJA + LAPORAN_GROUP_BY.keys + setOf(
    "Kartu Stock", "Mutasi Stock Detail", "Stok per Varian", "Unit WIP", "HPP Produk Jadi",
    "Stok Unit per Kode Produksi", "Mutasi Unit", "Kartu Unit", "Penjualan Unit",
)

/** Filter bagian Laporan yang dibaca laporan tambahan. */
internal class FilterLaporan(
    val dari: String,
    val sampai: String,
    val customer: String,
    val userId: String,
    val barang: String,
    val lokasi: String,
)

/**
 * Laporan akuntansi (arus kas, perubahan modal, laba rugi multi-bulan), penjualan per kelompok,
 * kartu dan mutasi stok, serta laporan stok varian/unit dan produksi: TAMPILKAN menulis HTML lalu
 * membukanya, EXCEL menulis .xlsx (laporan [LAPORAN_HTML_SAJA]: HTML). Mengembalikan pesan bila
 * laporan tidak bisa dibuat dengan filter ini.
 */
internal suspend fun generateLaporanTambahan(
    repositorySwitcher: RepositorySwitcher,
    namaPerusahaan: String,
    type: String,
    fileName: String,
    fileDownloader: FileDownloader,
    filter: FilterLaporan,
    selectedReport: MutableState<String>,
    reportUrl: MutableState<String>,
    showViewer: MutableState<Boolean>,
): String? {
    // The title is read once here, so a change to selectedReport while the report runs does not
    // switch branches.
    val reportName = selectedReport.value
    // HTML goes to defaultReportDir and the workbook to tempDir. LaporanMenu checks exactly
    // `$tempDir/$fileName.xlsx` or reportUrl to decide whether the report was saved, so these
    // paths must stay in step with that check.
    val html = "$defaultReportDir/$fileName.html"
    val xlsx = "$tempDir/$fileName.xlsx"
    // Titles in LAPORAN_HTML_SAJA always produce HTML. For example, type "EXCEL" with "Arus Kas"
    // gives excel = false, so that case follows the HTML path.
    val excel = type == "EXCEL" && reportName !in LAPORAN_HTML_SAJA
    // tampil writes the finished HTML and sets reportUrl before showViewer. LaporanMenu opens the
    // viewer only when both are set.
    fun tampil(isi: String) {
        File(html).writeText(isi)
        reportUrl.value = html
        showViewer.value = true
    }
    // tulisList uses the excel flag to choose between an .xlsx file, which is opened through
    // fileDownloader, and an HTML file shown in the viewer. In Excel mode the viewer state is left
    // untouched.
    fun tulisList(data: ListReportData) {
        if (excel) { ListReportGenerator().generateXlsx(data, xlsx); fileDownloader.openLocalFile(xlsx) }
        else { ListReportGenerator().generateHtml(data, html); reportUrl.value = html; showViewer.value = true }
    }
    // Any exception from the builders, the DAOs or date parsing ends up in the catch below.
    try {
        // This single period label is shared by every builder that prints one.
        val periode = "Periode: ${filter.dari} s/d ${filter.sampai}"
        // The IO block yields a message through return@withContext when a required filter is
        // missing, or null once a report has been written. A non-null value leaves the function at
        // once, skipping the completion log.
        withContext(Dispatchers.IO) {
            // The accounting repository is fetched before the branch; only the three accounting
            // reports read it.
            val akuntansi = repositorySwitcher.getLaporanAkuntansiRepository()
            // The else branch handles every title not listed before it. Titles outside
            // LAPORAN_GROUP_BY make getValue throw NoSuchElementException, which the catch logs.
            when (reportName) {
                "Arus Kas" -> tampil(buildArusKasHtml(akuntansi.getArusKas(filter.dari, filter.sampai), periode, namaPerusahaan))
                "Perubahan Modal" -> tampil(buildPerubahanModalHtml(akuntansi.getPerubahanModal(filter.dari, filter.sampai), periode, namaPerusahaan))
                "Laba Rugi Multi-Bulan" -> {
                    // take(10) keeps only the yyyy-MM-dd part, so a value carrying a time still
                    // parses. Any other format throws DateTimeParseException.
                    val dari = LocalDate.parse(filter.dari.take(10))
                    val sampai = LocalDate.parse(filter.sampai.take(10))
                    // In the same year, months run from the month of dari to the month of sampai;
                    // for example March to June gives [3, 4, 5, 6]. If the years differ, all
                    // twelve months of dari's year are used. If sampai's month is earlier than
                    // dari's month in the same year, the range is empty.
                    val bulan = if (sampai.year == dari.year) (dari.monthValue..sampai.monthValue).toList() else (1..12).toList()
                    // Only dari's year is passed, so a period spanning two years still reports a
                    // single year.
                    tampil(buildLabaRugiMultiBulanHtml(akuntansi.getLabaRugiMultiBulan(dari.year, bulan), dari.year, namaPerusahaan))
                }
                "Kartu Stock" -> {
                    // The stock card needs a single item. The message returned here becomes the
                    // result text in LaporanMenu.
                    if (filter.barang.isEmpty()) return@withContext "Pilih barang untuk Kartu Stock"
                    // In the Triple, first is the item name, second is the opening stock and third
                    // is the movement rows with their running balance.
                    val kartu = kartuStock(filter)
                    // The workbook starts with a "Stok Awal" row that carries only the opening
                    // balance in the last column, followed by one row per movement.
                    if (excel) tulisList(ListReportData("KARTU STOCK", periode,
                        listOf("Tanggal", "No. Transaksi", "Tipe", "Varian", "Masuk", "Keluar", "Stok"),
                        listOf(listOf("", "", "Stok Awal", "", "", "", formatReportNumber(kartu.second))) + kartu.third.map {
                            // Numbers are formatted here because ListReportData takes rows of
                            // strings.
                            listOf(it.tanggal, it.noTrx, it.tipe, it.varian, formatReportNumber(it.masuk), formatReportNumber(it.keluar), formatReportNumber(it.stok))
                        }, companyName = namaPerusahaan))
                    else tampil(buildKartuStockHtml("KARTU STOCK", periode, filter.barang, kartu.first, kartu.second, kartu.third, namaPerusahaan))
                }
                "Mutasi Stock Detail" -> {
                    // The rows are already formatted strings with 15 columns that match the header
                    // below.
                    val rows = mutasiStockDetail(filter)
                    // Landscape is requested because of the 15 columns.
                    if (excel) tulisList(ListReportData("MUTASI STOCK DETAIL", periode, listOf("Kode", "Nama", "Varian", "Satuan", "Awal",
                        "Pembelian", "Penjualan", "Retur Jual", "Retur Beli", "Opname", "Transfer Masuk", "Transfer Keluar",
                        "Produksi Bahan", "Produksi Hasil", "Stock Akhir"), rows, companyName = namaPerusahaan, landscape = true))
                    else tampil(buildMutasiStockDetailHtml("MUTASI STOCK DETAIL", periode, rows,
                        listOf("7%", "15%", "6%", "5%") + List(11) { "6%" }, namaPerusahaan))
                }
                "Stok per Varian" -> tulisList(generateStokPerVarian())
                "Unit WIP" -> tulisList(generateRollWip())
                "HPP Produk Jadi" -> tulisList(generateHppProdukJadi(filter.dari, filter.sampai))
                "Stok Unit per Kode Produksi" -> tulisList(generateStokRollPerKodeProduksi())
                "Mutasi Unit" -> tulisList(generateMutasiStockPerRoll(filter.dari, filter.sampai))
                "Penjualan Unit" -> tulisList(generatePenjualanRoll(filter.dari, filter.sampai))
                "Kartu Unit" -> {
                    // The unit card, like the stock card, is refused without an item.
                    if (filter.barang.isEmpty()) return@withContext "Pilih barang untuk Kartu Unit"
                    tulisList(generateKartuStockPerRoll(filter.barang, filter.dari, filter.sampai))
                }
                else -> {
                    // The title's group mode comes from LAPORAN_GROUP_BY.
                    val data = salesGroup(repositorySwitcher, LAPORAN_GROUP_BY.getValue(reportName), filter)
                    // This mirrors tulisList but uses SalesGroupedReportGenerator for the grouped
                    // sales data.
                    if (excel) { SalesGroupedReportGenerator().generateXlsx(data, xlsx); fileDownloader.openLocalFile(xlsx) }
                    else { SalesGroupedReportGenerator().generateHtml(data, html); reportUrl.value = html; showViewer.value = true }
                }
            }
            // null marks success, so the let below does not return early.
            null
        }?.let { return it }
        // Reached only when no message was returned and nothing threw.
        logToFile("LaporanSection", "$reportName type=$type selesai, fileName=$fileName")
    } catch (e: Exception) {
        // Failures are logged, reported to AppErrorLog with the exception's class name, and not
        // rethrown.
        logToFile("LaporanSection", "Gagal generate $reportName: ${e.message}")
        AppErrorLog.lapor("LAPORAN", reportName, "gagal generate $reportName: ${e.message}", e::class.simpleName)
    }
    // null is returned even after a failure. The caller then judges success by whether the output
    // file exists.
    return null
}

/** Stok barang [FilterLaporan.barang] kini, di lokasi filter atau semua lokasi. */
private suspend fun stokKini(kode: String, lokasi: String): Double =
    DatabaseHelper.database.stockDao().selectByKode(kode).filter { lokasi.isEmpty() || it.lokasi == lokasi }.sumOf { it.stok }

/**
 * Nama barang, stok awal dan baris kartu stok periode: stok awal = stok kini dikurangi mutasi sejak
 * tanggal "dari", baris = mutasi sampai tanggal "sampai" dengan stok berjalan.
 */
private suspend fun kartuStock(f: FilterLaporan): Triple<String, Double, List<StockCardRow>> {
    // Both the item table and the stock table come from the same database instance.
    val db = DatabaseHelper.database
    // An unknown item code gives an empty name instead of failing.
    val nama = db.barangDao().selectByKode(f.barang)?.nama.orEmpty()
    // The upper bound of "9999-12-31" fetches every movement from dari onward. These cover the
    // period itself and anything after sampai, which is what the opening balance needs.
    val sejak = db.stockDao().mutasiStok(f.dari, "9999-12-31", f.barang, f.lokasi)
    // Opening stock is current stock minus the net movement since dari. For example, current 50
    // with 30 in and 10 out since dari gives 50 − 20 = 30.
    val awal = stokKini(f.barang, f.lokasi) - sejak.sumOf { it.masuk - it.keluar }
    // The running balance starts at the opening stock and is advanced inside the map below.
    var stok = awal
    // Only movements dated up to sampai become rows. The string comparison works because both
    // sides are yyyy-MM-dd. The balance follows the order in which mutasiStok returns the rows.
    val rows = sejak.filter { it.tanggal.take(10) <= f.sampai }.map {
        // map on a List runs eagerly and in order, so each row sees the balance after the rows
        // before it. For example, 30, then +5 gives 35, then −8 gives 27.
        stok += it.masuk - it.keluar
        // The date is cut to its date part for display.
        StockCardRow(it.tanggal.take(10), it.noTrx, it.tipe, it.masuk, it.keluar, stok)
    }
    // The opening stock is returned separately so the builders can print it above the rows.
    return Triple(nama, awal, rows)
}

/**
 * Satu baris per barang (15 kolom [buildMutasiStockDetailHtml]): stok akhir = stok kini dikurangi
 * mutasi sesudah "sampai", stok awal = stok akhir dikurangi mutasi periode. Barang tanpa stok dan
 * tanpa mutasi dilewati.
 */
private suspend fun mutasiStockDetail(f: FilterLaporan): List<List<String>> {
    // Stock, movements and items are all read from this one database instance.
    val db = DatabaseHelper.database
    // Current stock per code counts only non-deleted rows and, when a location is set, only that
    // location.
    val stokPerKode = db.stockDao().selectAllList().filter { it.isDeleted == 0 && (f.lokasi.isEmpty() || it.lokasi == f.lokasi) }
        .groupBy { it.kode }.mapValues { (_, s) -> s.sumOf { it.stok } }
    // Movements start on the day after sampai. For example, sampai "2024-06-30" becomes
    // "2024-07-01", so movements on sampai itself stay inside the period.
    val sesudah = db.stockDao().mutasiStok(LocalDate.parse(f.sampai.take(10)).plusDays(1).toString(), "9999-12-31", f.barang, f.lokasi)
        .groupBy { it.kodeBarang }
    // These are the period's own movements, grouped by item code like the later movements above.
    val periode = db.stockDao().mutasiStok(f.dari, f.sampai, f.barang, f.lokasi).groupBy { it.kodeBarang }
    // Each non-deleted item is included, or only the chosen item, sorted by code.
    return db.barangDao().selectAllList().filter { it.isDeleted == 0 && (f.barang.isEmpty() || it.kode == f.barang) }
        .sortedBy { it.kode }.mapNotNull { b ->
            val m = periode[b.kode].orEmpty()
            // Closing stock is current stock minus the net movement after sampai. For example,
            // current 100 with 20 out afterwards gives 100 + 20 = 120.
            val akhir = (stokPerKode[b.kode] ?: 0.0) - sesudah[b.kode].orEmpty().sumOf { it.masuk - it.keluar }
            // An item is skipped only when it had no movement in the period and its closing stock
            // is exactly 0.0.
            if (m.isEmpty() && akhir == 0.0) return@mapNotNull null
            // These sums take the quantity in or out for one movement type within the item's
            // period movements.
            fun masuk(tipe: String) = m.filter { it.tipe == tipe }.sumOf { it.masuk }
            fun keluar(tipe: String) = m.filter { it.tipe == tipe }.sumOf { it.keluar }
            // Opening stock is closing stock minus the period's net movement. Every movement type
            // counts here, including types that have no column of their own.
            val awal = akhir - m.sumOf { it.masuk - it.keluar }
            // The variant column is left blank. Four text columns plus eleven figures give the 15
            // columns. Opname is shown as its net value (in minus out).
            listOf(b.kode, b.nama.orEmpty(), "", b.satuan.orEmpty()) + listOf(
                awal, masuk("Pembelian"), keluar("Penjualan"), masuk("Retur Jual"), keluar("Retur Beli"),
                masuk("Opname") - keluar("Opname"), masuk("Transfer Masuk"), keluar("Transfer Keluar"),
                keluar("Produksi Bahan"), masuk("Produksi Hasil"), akhir,
            ).map { formatReportNumber(it) }
        }
}

/** Nota jual periode menurut filter customer, user dan barang, dikelompokkan menurut [groupBy]. */
private suspend fun salesGroup(repositorySwitcher: RepositorySwitcher, groupBy: SalesGroupBy, f: FilterLaporan): SalesGroupReportData {
    // Sale headers and details come from the report data source chosen by the repository switcher.
    val src = repositorySwitcher.sumberDataLaporan
    // An empty customer or user filter keeps every header. The customer filter is compared against
    // the header's customer code.
    val heads0 = src.jualHeads(f.dari, f.sampai).filter {
        (f.customer.isEmpty() || it.customer == f.customer) && (f.userId.isEmpty() || it.userId.orEmpty() == f.userId)
    }
    // Kept as a set so the detail filter below can look up invoice numbers quickly.
    val noTrx = heads0.map { it.noTrx }.toSet()
    // A detail is kept only when it belongs to a kept header and, if an item is set, is for that
    // item.
    val details = src.jualDetailsPeriode(f.dari, f.sampai).filter { it.noTrx in noTrx && (f.barang.isEmpty() || it.kodeBarang == f.barang) }
    // With an item filter, headers without a matching line are dropped. The per-header groupings
    // still total each whole invoice, not just that item's lines.
    val heads = if (f.barang.isEmpty()) heads0 else heads0.filter { h -> details.any { it.noTrx == h.noTrx } }
    // Headers sharing a label become one row, with the summed invoice totals and the number of
    // invoices.
    fun perHead(label: (snr.keikopos.db.entities.JualHeadEntity) -> String) = heads.groupBy(label)
        .map { (l, hs) -> SalesGroupRow(l, hs.sumOf { it.total }, count = hs.size) }
    val groups = when (groupBy) {
        // These three modes group sale lines by item code rather than by header.
        SalesGroupBy.BARANG, SalesGroupBy.TOP_SALES, SalesGroupBy.SALES_STOCK -> {
            // Stock is loaded only for Sales & Stock. It sums non-deleted stock over every
            // location, ignoring the location filter.
            val stok = if (groupBy == SalesGroupBy.SALES_STOCK) DatabaseHelper.database.stockDao().selectAllList()
                .filter { it.isDeleted == 0 }.groupBy { it.kode }.mapValues { (_, s) -> s.sumOf { it.stok } } else emptyMap()
            // Lines without an item code are grouped under an empty code.
            val rows = details.groupBy { it.kodeBarang.orEmpty() }.map { (kode, ds) ->
                val qty = ds.sumOf { it.qty ?: 0.0 }
                val nilai = ds.sumOf { it.subTotal ?: 0.0 }
                // The label takes its name from the first line in the group.
                val label = "$kode - ${ds.first().namaBarang.orEmpty()}"
                if (groupBy == SalesGroupBy.SALES_STOCK) {
                    val sisa = stok[kode] ?: 0.0
                    // For Sales & Stock, qty carries remaining stock plus quantity sold, and count
                    // carries the stock truncated to an integer. For example, stock 12.5 and 3
                    // sold give qty 15.5 and count 12.
                    SalesGroupRow(label, nilai, qty = sisa + qty, count = sisa.toInt())
                } else SalesGroupRow(label, nilai, qty = qty, count = ds.map { it.noTrx }.distinct().size,
                    profit = nilai - ds.sumOf { it.subHpp ?: 0.0 })
            }
            // Top Sales is ordered by value, highest first; the other item modes are ordered by
            // label.
            if (groupBy == SalesGroupBy.TOP_SALES) rows.sortedByDescending { it.nilai } else rows.sortedBy { it.label }
        }
        // Each invoice becomes its own row with a count of 1, ordered by invoice number.
        SalesGroupBy.NOTA -> heads.sortedBy { it.noTrx }.map { SalesGroupRow(it.noTrx, it.total, count = 1) }
        // The customer label falls back from the customer name to the customer code, and then to
        // "UMUM".
        SalesGroupBy.CUSTOMER -> perHead { it.namaCustomer ?: it.customer ?: "UMUM" }.sortedBy { it.label }
        // User and Sales Users produce identical rows grouped by user id, with "-" when the user
        // id is null.
        SalesGroupBy.USER, SalesGroupBy.SALES_USERS -> perHead { it.userId ?: "-" }.sortedBy { it.label }
        SalesGroupBy.TIPE_CUSTOMER -> {
            val db = DatabaseHelper.database
            // Maps each customer code to its type. If codes repeat, associate keeps the last one.
            val tipeCustomer = db.customerDao().selectAllList().associate { it.kode to it.customerType }
            // Only active customer types are mapped from id to name.
            val namaTipe = db.customerTypeDao().selectAllActive().associate { it.id to it.nama }
            // The label is the type's name. If the type is not among the active ones, the raw type
            // value is used. If the customer is unknown or has no type, "UMUM" is used.
            perHead { h -> tipeCustomer[h.customer]?.let { namaTipe[it] ?: it } ?: "UMUM" }.sortedBy { it.label }
        }
        // A null payment method is grouped as "TUNAI". The cash figure is total minus non-cash
        // minus remainder, floored at zero. For example, 100 − 30 − 10 gives 60, while 100 − 120 −
        // 0 gives 0.
        SalesGroupBy.CARA_BAYAR -> heads.groupBy { it.metodeBayar ?: "TUNAI" }.map { (l, hs) ->
            SalesGroupRow(l, hs.sumOf { it.total }, count = hs.size,
                tunai = hs.sumOf { (it.total - it.nonTunai - it.sisa).coerceAtLeast(0.0) }, nonTunai = hs.sumOf { it.nonTunai })
        }.sortedBy { it.label }
    }
    // The raw filter strings are passed through as the report's period.
    return SalesGroupReportData(f.dari, f.sampai, groupBy, groups)
}
