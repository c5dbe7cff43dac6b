/*
 * Builds a sales summary report for a date range and writes it as CSV, Excel or HTML.
 * generateLaporan reads transaction heads and details from the source picked by the repository
 * switcher and filters them by the customer, user and item values held in the MutableState
 * arguments. It folds the result into one SalesSummaryData and passes it to SalesSummaryGenerator
 * in the format named by type. The HTML case writes back into reportUrl and showViewer so the
 * caller can show the file, and any failure is logged rather than rethrown.
 */
package snr.keikopos.feature.sections

import androidx.compose.runtime.MutableState
import snr.keikopos.feature.laporan.getTempDir
import snr.keikopos.feature.laporan.generator.getDefaultReportDir
import snr.keikopos.feature.laporan.penjualan.SalesDetailItem
import snr.keikopos.feature.laporan.penjualan.SalesSummaryData
import snr.keikopos.feature.laporan.penjualan.SalesSummaryGenerator
import snr.keikopos.feature.laporan.penjualan.SalesSummaryLevel
import snr.keikopos.feature.transaksi.penjualan.logic.NotaPembayaran
import snr.keikopos.services.FileDownloader
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.logToFile

/**
 * An empty string in selectedCustomer, selectedUserId or selectedBarang means that field is not
 * filtered. type is matched exactly against "CSV", "EXCEL" and "TAMPILKAN", and any other value
 * builds the data but writes no file.
 */
internal suspend fun generateLaporan(
    repositorySwitcher: RepositorySwitcher,
    salesReportLevel: SalesSummaryLevel,
    type: String,
    fileName: String,
    fileDownloader: FileDownloader,
    dari: MutableState<String>,
    sampai: MutableState<String>,
    selectedCustomer: MutableState<String>,
    selectedUserId: MutableState<String>,
    selectedBarang: MutableState<String>,
    selectedReport: MutableState<String>,
    reportUrl: MutableState<String>,
    showViewer: MutableState<Boolean>
) {
    try {
        val src = repositorySwitcher.getSumberDataLaporan()
        // Heads and details are read with the same dari and sampai strings, so both lists cover
        // one period.
        val heads = src.jualHeads(dari.value, sampai.value)
        val details = src.jualDetailsPeriode(dari.value, sampai.value)

        // A head with a null userId is compared as an empty string, so it passes only when no user
        // is selected.
        val filteredHeads = heads.filter { h ->
            (selectedCustomer.value.isEmpty() || h.customer == selectedCustomer.value) &&
            (selectedUserId.value.isEmpty() || (h.userId ?: "") == selectedUserId.value)
        }
        // Holds the transaction numbers of the surviving heads, which limits details to those
        // transactions when a customer or user is chosen.
        val filteredNoTrx = filteredHeads.map { it.noTrx }.toSet()
        // Without a customer or user filter every detail of the period is kept
        val filteredDetails = details.filter { d ->
            (selectedBarang.value.isEmpty() || d.kodeBarang == selectedBarang.value) &&
            (selectedCustomer.value.isEmpty() && selectedUserId.value.isEmpty() || d.noTrx in filteredNoTrx)
        }

        // Net sales is the sum of subTotal minus discAkhir plus charge over the heads, with a null
        // discount or charge counted as 0. For example, subtotals 100 and 50 with discount 10 and
        // charge 5 give 145. The average per bill is 145 / 2 = 72.5 and is 0 with no heads, which
        // avoids dividing by zero. Gross profit subtracts the details' subHpp.
        val reportData = SalesSummaryData(
            startDate = dari.value,
            endDate = sampai.value,
            reportLevel = salesReportLevel,
            totalTransactions = filteredHeads.size,
            grossSales = filteredHeads.sumOf { it.subTotal },
            totalDiscount = filteredHeads.sumOf { it.discAkhir ?: 0.0 },
            totalCharge = filteredHeads.sumOf { it.charge ?: 0.0 },
            netSales = filteredHeads.sumOf { it.subTotal } - filteredHeads.sumOf { it.discAkhir ?: 0.0 } + filteredHeads.sumOf { it.charge ?: 0.0 },
            totalCash = filteredHeads.sumOf { NotaPembayaran.tunaiMasukLaci(it.bayar, it.nonTunai, it.pointPay, it.kembali) },
            totalNonCash = filteredHeads.sumOf { it.nonTunai ?: 0.0 },
            totalCogs = filteredDetails.sumOf { it.subHpp ?: 0.0 },
            grossProfit = (
                filteredHeads.sumOf { it.subTotal } - filteredHeads.sumOf { it.discAkhir ?: 0.0 } + filteredHeads.sumOf { it.charge ?: 0.0 }
            ) - filteredDetails.sumOf { it.subHpp ?: 0.0 },
            averagePerBill = if (filteredHeads.isNotEmpty()) ((filteredHeads.sumOf { it.subTotal } - filteredHeads.sumOf { it.discAkhir ?: 0.0 } + filteredHeads.sumOf { it.charge ?: 0.0 }) / filteredHeads.size) else 0.0,
            detailItems = if (salesReportLevel >= SalesSummaryLevel.WITH_DETAIL) {
                // Items exist only at levels ordered at or after WITH_DETAIL. They are grouped per
                // head and then sorted by noTrx. A missing qty shows as 1.0, and margin is
                // subTotal minus subHpp.
                filteredHeads.flatMap { h ->
                    filteredDetails.filter { it.noTrx == h.noTrx }.map { d ->
                        SalesDetailItem(d.noTrx, h.tanggal ?: "", d.namaBarang ?: "", d.qty ?: 1.0, d.satuan ?: "", d.harga ?: 0.0, d.subDiscount ?: 0.0, d.subTotal ?: 0.0, d.subHpp ?: 0.0, (d.subTotal ?: 0.0) - (d.subHpp ?: 0.0), (d.bkp ?: 0) == 1, h.userId ?: "", h.namaCustomer ?: "")
                    }
                }.sortedBy { it.noTrx }
            } else emptyList(),
            totalSalesBkp = if (salesReportLevel == SalesSummaryLevel.BKP_NON_BKP) {
                // The BKP total sums the subTotal of details whose bkp equals 1, and it stays 0 at
                // every other level.
                filteredDetails.filter { (it.bkp ?: 0) == 1 }.sumOf { it.subTotal ?: 0.0 }
            } else 0.0,
            totalSalesNonBkp = (
                filteredHeads.sumOf { it.subTotal } - filteredHeads.sumOf { it.discAkhir ?: 0.0 } + filteredHeads.sumOf { it.charge ?: 0.0 }
            ) - (if (salesReportLevel == SalesSummaryLevel.BKP_NON_BKP) {
                // Non-BKP is net sales minus the BKP total, so at levels other than BKP_NON_BKP it
                // equals net sales.
                filteredDetails.filter { (it.bkp ?: 0) == 1 }.sumOf { it.subTotal ?: 0.0 }
            } else 0.0),
        )

        // The HTML view goes to the report directory, while CSV and Excel go to the temp
        // directory.
        val outDirPdf = getDefaultReportDir()
        val outDirExcel = getTempDir()

        logToFile("LaporanSection", "${selectedReport.value} type=$type mulai generate, data.heads=${filteredHeads.size}, details=${filteredDetails.size}")

        when (type) {
            "CSV" -> {
                val out = "$outDirExcel/$fileName.csv"
                SalesSummaryGenerator().generateCsv(reportData, out)
                logToFile("LaporanSection", "${selectedReport.value} CSV selesai: $out")
            }
            "EXCEL" -> {
                val out = "$outDirExcel/$fileName.xlsx"
                SalesSummaryGenerator().generateXlsx(reportData, out)
                // Only the Excel output is opened after it is written.
                fileDownloader.openLocalFile(out)
                logToFile("LaporanSection", "${selectedReport.value} EXCEL selesai: $out")
            }
            "TAMPILKAN" -> {
                val out = "$outDirPdf/$fileName.html"
                SalesSummaryGenerator().generateHtml(reportData, out)
                // The path is set before showViewer turns true, so the viewer opens on the new
                // file.
                reportUrl.value = out
                showViewer.value = true
                logToFile("LaporanSection", "${selectedReport.value} TAMPILKAN selesai: $out")
            }
        }
    } catch (e: Exception) {
        // Any exception from reading, building or writing ends up here and leaves reportUrl and
        // showViewer untouched.
        logToFile("LaporanSection", "Gagal generate ${selectedReport.value}: ${e.message}")
        e.printStackTrace()
        AppErrorLog.lapor("LAPORAN", selectedReport.value, "gagal generate ${selectedReport.value}: ${e.message}", e::class.simpleName)
    }
}
