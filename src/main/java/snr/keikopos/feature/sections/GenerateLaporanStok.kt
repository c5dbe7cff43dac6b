/*
 * Builds the Stock, Nilai Stock and Perhitungan Stok reports from the full item list of the barang
 * repository. Rows are filtered by the chosen jenis and lokasi, merged into one row per item code
 * with summed stock, and sorted by name. TAMPILKAN passes the rows to buildStockHtml, writes the
 * page and opens it in the viewer. EXCEL builds a ListReportData from active items and opens the
 * xlsx file. The report title alone decides whether the value column and the counting layout are
 * used, and failures are logged and reported, not thrown.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import java.io.File
import snr.keikopos.feature.laporan.generator.ListReportData
import snr.keikopos.feature.laporan.generator.ListReportGenerator
import snr.keikopos.feature.laporan.generator.defaultReportDir
import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.feature.laporan.generator.loadJenisNamaMap
import snr.keikopos.feature.laporan.generator.loadPerusahaan
import snr.keikopos.feature.laporan.html_builder.buildStockHtml
import snr.keikopos.feature.laporan.tempDir
import snr.keikopos.services.FileDownloader
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.logToFile

/**
 * Laporan "Stock", "Nilai Stock" dan "Perhitungan Stok": stok barang per jenis dari v_Barang.
 * Tanpa lokasi terpilih stok semua lokasi dijumlah per barang.
 */
internal suspend fun generateLaporanStok(
    repositorySwitcher: RepositorySwitcher,
    type: String,
    fileName: String,
    fileDownloader: FileDownloader,
    selectedJenis: MutableState<String>,
    selectedLokasi: MutableState<String>,
    selectedReport: MutableState<String>,
    reportUrl: MutableState<String>,
    showViewer: MutableState<Boolean>
) {
    val reportName = selectedReport.value
    try {
        // An empty selection turns that filter off, so an empty jenis keeps every type and an
        // empty lokasi keeps every location.
        val baris = repositorySwitcher.barangRepository.getVBarangListSemua()
            .filter { selectedJenis.value.isEmpty() || it.jenis == selectedJenis.value }
            .filter { selectedLokasi.value.isEmpty() || it.lokasi == selectedLokasi.value }
        // Rows that share a kode become one row that keeps the first row's fields and sums the
        // stok. For example, kode A with stok 5 at one location and 3 at another gives one row
        // with stok 8. Items without a name sort by their code.
        val items = baris.groupBy { it.kode }.values
            .map { perLokasi -> perLokasi.first().copy(stok = perLokasi.sumOf { it.stok }) }
            .sortedBy { it.nama ?: it.kode }
        // Plain Stock leaves both flags false. Only Nilai Stock adds values, and only Perhitungan
        // Stok uses the counting layout.
        val nilai = reportName == "Nilai Stock"
        val perhitungan = reportName == "Perhitungan Stok"
        val subtitle = if (selectedLokasi.value.isEmpty()) "Semua Lokasi" else "Lokasi: ${selectedLokasi.value}"
        // A null company leaves the company fields empty in both outputs.
        val perusahaan = loadPerusahaan()

        logToFile("LaporanSection", "$reportName type=$type mulai generate, barang=${items.size}")
        when (type) {
            "TAMPILKAN" -> {
                // The HTML page gets every merged item. Only the Excel branch below drops inactive
                // ones.
                val html = buildStockHtml(
                    title = reportName.uppercase(), subtitle = subtitle, items = items,
                    showNilai = nilai, jenisNamaMap = loadJenisNamaMap(), perhitungan = perhitungan,
                    companyName = perusahaan?.naPer ?: "", companyAddress = perusahaan?.alamat ?: "",
                    companyPhone = perusahaan?.tlp ?: ""
                )
                val out = "$defaultReportDir/$fileName.html"
                File(out).writeText(html)
                reportUrl.value = out
                showViewer.value = true
                logToFile("LaporanSection", "$reportName TAMPILKAN selesai: $out")
            }
            "EXCEL" -> {
                // Only items with status 1 go into the Excel rows and the total.
                val aktif = items.filter { it.status == 1 }
                val data = ListReportData(
                    title = reportName.uppercase(),
                    subtitle = subtitle,
                    headers = listOf("Kode", "Nama", "Jenis", "Sat", "HPP", "Harga", "Stok") + if (nilai) listOf("Nilai") else emptyList(),
                    rows = aktif.map { b ->
                        listOf(b.kode, b.nama ?: "", b.jenis ?: "", b.satuan ?: "", formatReportNumber(b.hpp ?: 0.0),
                            formatReportNumber(b.harga ?: 0.0), formatReportNumber(b.stok)) +
                            if (nilai) listOf(formatReportNumber((b.hpp ?: 0.0) * b.stok)) else emptyList()
                    },
                    footers = if (nilai) listOf("TOTAL", "", "", "", "", "", "", formatReportNumber(aktif.sumOf { (it.hpp ?: 0.0) * it.stok })) else emptyList(),
                    companyName = perusahaan?.naPer ?: "",
                )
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
