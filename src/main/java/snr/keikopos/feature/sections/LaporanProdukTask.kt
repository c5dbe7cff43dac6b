/*
 * Builds a product list report that joins each product with its per-customer-type prices, its
 * multi-prices and, for pharmacy businesses, its pharmacy data. The report is written either as
 * HTML for an in-app viewer or as an Excel file that is opened locally. When run, the task reads
 * the current filter and report selections from shared Compose state. It then joins repository and
 * database rows in memory by product code and passes the resulting LaporanProdukReport list to
 * LaporanProdukGenerator. Results go back through reportUrl and showViewer, or through
 * FileDownloader, and failures are logged and reported instead of thrown.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangHargaCustomerEntity
import snr.keikopos.feature.laporan.generator.LaporanProdukGenerator
import snr.keikopos.feature.laporan.generator.LaporanProdukReport
import snr.keikopos.feature.laporan.generator.defaultReportDir
import snr.keikopos.feature.laporan.tempDir
import snr.keikopos.models.toEntity
import snr.keikopos.services.FileDownloader
import snr.keikopos.shared.pecah.ResepPecahStock
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.logToFile

/**
 * The MutableState parameters are read only inside run, so each run uses the selections as they
 * stand when it executes, not when the task is built.
 */
class LaporanProdukTask(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
    private val type: String,
    private val fileName: String,
    private val fileDownloader: FileDownloader,
    private val selectedJenis: MutableState<String>,
    private val selectedSupplier: MutableState<String>,
    private val selectedBarang: MutableState<String>,
    private val selectedReport: MutableState<String>,
    private val reportUrl: MutableState<String>,
    private val showViewer: MutableState<Boolean>
) {

    /**
     * Every Exception raised below is caught here, so callers always see a normal return and learn
     * of failures only through the log file and AppErrorLog.
     */
    suspend fun run() {
        try {
            val barangRepo = repositorySwitcher.barangRepository
            val dbProvider = DatabaseHelper.database

            // Ambil produk via v_barang
            val vBarangList = barangRepo.getVBarangList()
            // Rows whose isDeleted is not 0 are dropped after ordering, so soft-deleted products
            // never reach the report.
            val allSorted = ResepPecahStock.urutkanProduk(vBarangList)
                .filter { it.isDeleted == 0 }

            // Apply filter opsional (Jenis / Supplier / Produk)
            val fJenis    = selectedJenis.value
            val fSupplier = selectedSupplier.value
            val fProduk   = selectedBarang.value
            // An empty selection switches off that criterion; for example, jenis "A" with supplier
            // and product left empty keeps every non-deleted product of jenis "A".
            val products  = allSorted.filter { p ->
                (fJenis.isEmpty()    || p.jenis == fJenis) &&
                (fSupplier.isEmpty() || p.supplier == fSupplier) &&
                (fProduk.isEmpty()   || p.kode == fProduk)
            }

            // Ambil semua customer type aktif + harga customer per barang
            val customerTypes = dbProvider.customerTypeDao().selectAllActive()
            val allHargaCustomers = dbProvider.barangHargaCustomerDao().selectAll()
            // Pre-build map: customer_type id → nama untuk join cepat
            val ctIdToNama = customerTypes.associate { it.id to it.nama }
            // This set holds type names, not ids, and is used below to accept a customerTypeId
            // that already holds a name.
            val ctIds      = customerTypes.mapNotNull { it.nama }.toSet()
            // Kelompokkan harga per kode_barang
            val hargaPerKode: Map<String, List<BarangHargaCustomerEntity>> =
                allHargaCustomers.groupBy { it.kodeBarang }

            // Ambil semua multi-price sekaligus, group by kode
            val semuaMultiPrice = barangRepo.getMultiPriceAfter(0L)
                .filter { it.isDeleted == 0 }
                .groupBy { it.kode?.trim().orEmpty() }

            // Ambil semua barang farmasi (hanya untuk Apotek, di-query 0L = semua data)
            val tipeUsaha = sessionManager.currentPerusahaan?.tipeUsaha
            val isApotek  = tipeUsaha == "APOTEK"
            // Pharmacy data is queried only when tipeUsaha equals APOTEK. If that query fails, the
            // error is logged and the map is empty, so the report still builds without pharmacy
            // details. Where several rows share a kodeBarang, associateBy keeps the last one.
            val farmasiPerKode = if (!isApotek) emptyMap() else run {
                try {
                    barangRepo.getBarangFarmasiAfter(0L)
                        .filter { it.isDeleted == 0 }
                        .map { it.toEntity() }
                        .associateBy { it.kodeBarang }
                } catch (e: Exception) {
                    logToFile("LaporanSection", "Gagal ambil data farmasi (Daftar Produk): ${e.message}")
                    emptyMap()
                }
            }

            // Build list LaporanProdukReport
            val productReports = products.map { p ->
                val multiPrices  = semuaMultiPrice[p.kode] ?: emptyList()
                val hargaCustRaw = hargaPerKode[p.kode] ?: emptyList()
                // Boleh customer_type_id berisi ID atau nama — normalkan ke nama lewat ctIdToNama
                val hargaPerCustomer = buildMap<String, Double> {
                    hargaCustRaw.forEach { hpc ->
                        val label = ctIdToNama[hpc.customerTypeId] ?: hpc.customerTypeId.takeIf { it in ctIds }
                        // Prices of zero or below are skipped, and when two rows resolve to the
                        // same label, the later price overwrites the earlier one.
                        if (label != null && hpc.harga > 0) {
                            put(label, hpc.harga.toDouble())
                        }
                    }
                }
                LaporanProdukReport(
                    produk             = p,
                    multiPrices        = multiPrices,
                    hargaPerCustomer   = hargaPerCustomer,
                    barangFarmasi      = farmasiPerKode[p.kode]
                )
            }

            val pdfOutDir  = defaultReportDir
            val xlsOutDir  = tempDir
            val reportName = selectedReport.value

            logToFile("LaporanSection", "$reportName type=$type mulai generate, fileName=$fileName")
            // A type other than these two generates nothing, although the start line has already
            // been logged.
            when (type) {
                "TAMPILKAN" -> {
                    val outPath = "$pdfOutDir/$fileName.html"
                    LaporanProdukGenerator().generateHtml(productReports, outPath)
                    // reportUrl is updated before showViewer is set, so anything reacting to
                    // showViewer already finds the new path.
                    reportUrl.value = outPath; showViewer.value = true
                    logToFile("LaporanSection", "$reportName TAMPILKAN selesai: $outPath")
                }
                "EXCEL" -> {
                    val outPath = "$xlsOutDir/$fileName.xlsx"
                    LaporanProdukGenerator().generateXlsx(productReports, outPath)
                    // The workbook is written to the temp directory and opened through
                    // FileDownloader instead of the in-app viewer.
                    fileDownloader.openLocalFile(outPath)
                    logToFile("LaporanSection", "$reportName EXCEL selesai: $outPath")
                }
            }
        } catch (e: Exception) {
            logToFile("LaporanSection", "Gagal generate ${selectedReport.value} (Daftar Produk): ${e.message}")
            // The report name is read again from selectedReport at the time of failure.
            AppErrorLog.lapor(
                "LAPORAN", selectedReport.value,
                "gagal generate ${selectedReport.value} (Daftar Produk): ${e.message}",
                e::class.simpleName
            )
            e.printStackTrace()
        }
    }
}
