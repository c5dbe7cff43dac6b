/*
 * Builds one purchase report for the period held in the state objects, then either shows it as
 * HTML or opens it as an Excel file. The report title picks the generator. Every generator gets
 * the same number formatter, and all except Kartu Hutang also receive the report data source from
 * the repository switcher. The finished data goes to ListReportGenerator, and the output path is
 * either written into reportUrl and showViewer for the viewer or handed to FileDownloader. Any
 * exception is logged and reported instead of being thrown to the caller.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.feature.laporan.generator.ListReportGenerator
import snr.keikopos.feature.laporan.generator.defaultReportDir
import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.feature.laporan.kartu.generateKartuHutang
import snr.keikopos.feature.laporan.pembelian.generateBiayaExpedisiPerEkspedisi
import snr.keikopos.feature.laporan.pembelian.generateBiayaExpedisiPerNota
import snr.keikopos.feature.laporan.pembelian.generateDaftarHutangExpedisi
import snr.keikopos.feature.laporan.pembelian.generatePembelianByBarang
import snr.keikopos.feature.laporan.pembelian.generatePembelianByNota
import snr.keikopos.feature.laporan.pembelian.generatePembelianBySupplier
import snr.keikopos.feature.laporan.pembelian.generatePembelianHeadDetail
import snr.keikopos.feature.laporan.tempDir
import snr.keikopos.services.FileDownloader
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.logToFile

/** Judul laporan pembelian di bagian Laporan. */
internal val LAPORAN_PEMBELIAN = setOf("By Nota", "By Supplier", "By Barang", "Head Detail", "Kartu Hutang",
    "Biaya Expedisi (Per Nota)", "Biaya Expedisi per Expedisi", "Daftar Hutang Expedisi")

/**
 * Laporan pembelian ("By Nota", "By Supplier", "By Barang", "Head Detail", "Kartu Hutang") dan ongkir
 * expedisinya (biaya per nota, per expedisi; daftar hutang expedisi per tanggal "sampai") dari nota
 * beli periode terpilih: TAMPILKAN menulis HTML lalu membukanya, EXCEL menulis .xlsx lalu membukanya.
 */
internal suspend fun generateLaporanPembelian(
    repositorySwitcher: RepositorySwitcher,
    type: String,
    fileName: String,
    fileDownloader: FileDownloader,
    dari: MutableState<String>,
    sampai: MutableState<String>,
    selectedLokasi: MutableState<String>,
    selectedSupplier: MutableState<String>,
    selectedBarang: MutableState<String>,
    selectedReport: MutableState<String>,
    reportUrl: MutableState<String>,
    showViewer: MutableState<Boolean>
) {
    // Read before the try so the catch block can still name the report in its log and error entry.
    val reportName = selectedReport.value
    try {
        val sumber = repositorySwitcher.sumberDataLaporan
        // Wraps the shared formatter as a plain function value that can be passed to each
        // generator.
        val fmt: (Double) -> String = { formatReportNumber(it) }
        // Titles that match no branch, including Head Detail, fall to the else branch and build
        // the head-detail report.
        val data = when (reportName) {
            "By Nota" -> generatePembelianByNota(dari.value, sampai.value, selectedLokasi.value, sumber, fmt)
            "By Supplier" -> generatePembelianBySupplier(dari.value, sampai.value, selectedSupplier.value, sumber, fmt)
            "By Barang" -> generatePembelianByBarang(dari.value, sampai.value, selectedBarang.value, sumber, fmt)
            "Kartu Hutang" -> withContext(Dispatchers.IO) {
                // Null amounts from the debt card are formatted as 0.
                generateKartuHutang(selectedSupplier.value, dari.value, sampai.value) { fmt(it ?: 0.0) }
            }
            "Biaya Expedisi (Per Nota)" -> withContext(Dispatchers.IO) {
                generateBiayaExpedisiPerNota(dari.value, sampai.value, sumber, repositorySwitcher, fmt)
            }
            "Biaya Expedisi per Expedisi" -> withContext(Dispatchers.IO) {
                generateBiayaExpedisiPerEkspedisi(dari.value, sampai.value, sumber, repositorySwitcher, fmt)
            }
            "Daftar Hutang Expedisi" -> withContext(Dispatchers.IO) {
                // Only the end date is passed, so the expedition debt list runs up to sampai with
                // no start date.
                generateDaftarHutangExpedisi(sampai.value, sumber, repositorySwitcher, fmt)
            }
            else -> generatePembelianHeadDetail(dari.value, sampai.value, selectedSupplier.value, sumber, fmt)
        }
        logToFile("LaporanSection", "$reportName type=$type mulai generate, fileName=$fileName")
        // Types other than TAMPILKAN and EXCEL still build the data but write and open nothing.
        when (type) {
            "TAMPILKAN" -> {
                val out = "$defaultReportDir/$fileName.html"
                ListReportGenerator().generateHtml(data, out)
                // The path is set before showViewer, so the viewer already has its file when it
                // appears.
                reportUrl.value = out
                showViewer.value = true
                logToFile("LaporanSection", "$reportName TAMPILKAN selesai: $out")
            }
            "EXCEL" -> {
                // Excel output goes to the temp folder and is opened through FileDownloader
                // instead of the in-app viewer.
                val out = "$tempDir/$fileName.xlsx"
                ListReportGenerator().generateXlsx(data, out)
                fileDownloader.openLocalFile(out)
                logToFile("LaporanSection", "$reportName EXCEL selesai: $out")
            }
        }
    } catch (e: Exception) {
        logToFile("LaporanSection", "Gagal generate $reportName: ${e.message}")
        AppErrorLog.lapor("LAPORAN", reportName, "gagal generate $reportName: ${e.message}", e::class.simpleName)
    }
}
