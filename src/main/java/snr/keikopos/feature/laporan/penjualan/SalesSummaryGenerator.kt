/*
 * Writes a sales summary from SalesSummaryData to a file as HTML, XLSX or CSV, and sends PDF
 * requests down the HTML path. The XLSX and CSV writers lay out the same content in the same
 * order. First comes the title and period, then a ten-line totals table. A BKP/non-BKP block
 * follows only at level BKP_NON_BKP. A per-item detail table appears when the level is at least
 * WITH_DETAIL and items exist, and it gains HPP and profit columns from MORE_DETAIL on. Each
 * generator builds its whole output in memory and writes it once at the end, replacing any
 * existing file.
 */
package snr.keikopos.feature.laporan.penjualan

import java.io.File
import java.io.FileOutputStream
import java.text.NumberFormat
import java.util.Locale
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.ss.util.CellRangeAddress
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Has no fields, so each call stands alone and shares nothing with other calls.
 */
class SalesSummaryGenerator {

    /**
     * All the markup comes from buildSalesSummaryHtml, and this method only writes it out as UTF-8
     * text.
     */
    fun generateHtml(data: SalesSummaryData, outputPath: String) {
        val html = buildSalesSummaryHtml(data)
        File(outputPath).writeText(html)
    }

    // The PDF target is written as HTML, with ".pdf" in the path replaced by ".html".
    fun generatePdf(data: SalesSummaryData, outputPath: String) {
        generateHtml(data, outputPath.replace(".pdf", ".html"))
    }

    fun generateXlsx(data: SalesSummaryData, outputPath: String) {
        val wb = XSSFWorkbook()
        val sheet = wb.createSheet("Laporan Penjualan")
        // This style is built once and reused for the header cells of the summary, BKP and detail
        // tables.
        val headerStyle = wb.createCellStyle().apply {
            fillForegroundColor = IndexedColors.DARK_BLUE.index
            fillPattern = FillPatternType.SOLID_FOREGROUND
            val f = wb.createFont().apply { color = IndexedColors.WHITE.index; bold = true }
            setFont(f)
        }
        val currencyStyle = wb.createCellStyle().apply {
            // "#,##0" rounds to whole numbers with grouping in the display only, and the cell
            // keeps the full double.
            dataFormat = wb.createDataFormat().getFormat("#,##0")
        }

        val titleRow = sheet.createRow(0)
        titleRow.createCell(0).apply { setCellValue("LAPORAN PENJUALAN"); setCellStyle(wb.createCellStyle().apply { setFont(wb.createFont().apply { bold = true; fontHeightInPoints = 14.toShort() }) }) }
        // Merges row 0 across columns 0–5 (A1:F1) so the title spans the summary width.
        sheet.addMergedRegion(CellRangeAddress(0, 0, 0, 5))
        sheet.createRow(1).createCell(0).setCellValue("Periode: ${data.fromDate} s/d ${data.toDate}")

        // Row 2 is left empty between the period line and the summary table.
        val sh = sheet.createRow(3)
        sh.createCell(0).apply { setCellValue("Keterangan"); cellStyle = headerStyle }
        sh.createCell(1).apply { setCellValue("Nilai"); cellStyle = headerStyle }
        // ri always points at the next free row, and the ten summary rows fill rows 4–13, leaving
        // ri at 14.
        var ri = 4
        // totalTransactions is converted to Double so every pair shares one value type, which also
        // gives it the currency format.
        listOf(
            "Total Transaksi" to data.totalTransactions.toDouble(), "Total Penjualan" to data.totalSales,
            "Total Diskon" to data.totalDiscount, "Total Charge" to data.totalCharge,
            "Penjualan Bersih" to data.netSales, "Total HPP" to data.totalHpp,
            "Laba Kotor" to data.totalProfit, "Penjualan Tunai" to data.cashSales,
            "Penjualan Kartu" to data.cardSales, "Rata-rata per Transaksi" to data.avgTransaction,
        ).forEach { (l, v) -> val r = sheet.createRow(ri++); r.createCell(0).setCellValue(l); r.createCell(1).apply { setCellValue(v); cellStyle = currencyStyle } }

        if (data.level == SalesSummaryLevel.BKP_NON_BKP) {
            // Leaves one blank row: from ri = 14 the BKP header lands on row 15 and its two rows
            // on 16 and 17, ending at ri = 18.
            ri++
            val bkpH = sheet.createRow(ri++)
            bkpH.createCell(0).apply { setCellValue("BKP"); cellStyle = headerStyle }
            bkpH.createCell(1).apply { setCellValue("Nilai"); cellStyle = headerStyle }
            val rr = sheet.createRow(ri++); rr.createCell(0).setCellValue("Penjualan BKP"); rr.createCell(1).apply { setCellValue(data.bkpSales); cellStyle = currencyStyle }
            val rr2 = sheet.createRow(ri++); rr2.createCell(0).setCellValue("Penjualan Non-BKP"); rr2.createCell(1).apply { setCellValue(data.nonBkpSales); cellStyle = currencyStyle }
        }

        // Leaves two blank rows, so without the BKP block the header is on row 16 and the first
        // item on row 17; the >= checks follow enum declaration order.
        if (data.level >= SalesSummaryLevel.WITH_DETAIL && data.detailItems.isNotEmpty()) {
            ri += 2
            val dh = sheet.createRow(ri++)
            // The header always has nine columns, and below MORE_DETAIL the HPP and Laba cells of
            // the data rows stay empty.
            listOf("No. Trx", "Tgl", "Barang", "Qty", "Harga", "Disc", "Subtotal", "HPP", "Laba").forEachIndexed { i, h ->
                dh.createCell(i).apply { setCellValue(h); cellStyle = headerStyle }
            }
            data.detailItems.forEach { item ->
                val dr = sheet.createRow(ri++)
                dr.createCell(0).setCellValue(item.noTrx); dr.createCell(1).setCellValue(item.tanggal); dr.createCell(2).setCellValue(item.namaBarang)
                dr.createCell(3).setCellValue(item.qty)
                dr.createCell(4).apply { setCellValue(item.harga); cellStyle = currencyStyle }
                dr.createCell(5).apply { setCellValue(item.discount); cellStyle = currencyStyle }
                dr.createCell(6).apply { setCellValue(item.subTotal); cellStyle = currencyStyle }
                if (data.level >= SalesSummaryLevel.MORE_DETAIL) {
                    dr.createCell(7).apply { setCellValue(item.hpp); cellStyle = currencyStyle }
                    dr.createCell(8).apply { setCellValue(item.laba); cellStyle = currencyStyle }
                }
            }
        }
        // Column sizing failures are ignored.
        repeat(9) { try { sheet.autoSizeColumn(it) } catch (_: Throwable) {} }
        // The workbook is closed whether or not the write succeeds.
        try {
            // use closes the stream first, then the finally block closes the workbook.
            FileOutputStream(outputPath).use { wb.write(it) }
        } finally {
            wb.close()
        }
    }

    fun generateCsv(data: SalesSummaryData, outputPath: String) {
        val sb = StringBuilder()
        sb.appendLine("LAPORAN PENJUALAN")
        sb.appendLine("Periode: ${data.fromDate} s/d ${data.toDate}")
        sb.appendLine()
        sb.appendLine("Keterangan,Nilai")
        // Only the text fields of detail rows go through csvField, and amounts go through
        // formatNumber.
        sb.appendLine("Total Transaksi,${data.totalTransactions}")
        sb.appendLine("Total Penjualan,${formatNumber(data.totalSales)}")
        sb.appendLine("Total Diskon,${formatNumber(data.totalDiscount)}")
        sb.appendLine("Total Charge,${formatNumber(data.totalCharge)}")
        sb.appendLine("Penjualan Bersih,${formatNumber(data.netSales)}")
        sb.appendLine("Total HPP,${formatNumber(data.totalHpp)}")
        sb.appendLine("Laba Kotor,${formatNumber(data.totalProfit)}")
        sb.appendLine("Penjualan Tunai,${formatNumber(data.cashSales)}")
        sb.appendLine("Penjualan Kartu,${formatNumber(data.cardSales)}")
        sb.appendLine("Rata-rata per Transaksi,${formatNumber(data.avgTransaction)}")
        if (data.level == SalesSummaryLevel.BKP_NON_BKP) {
            sb.appendLine(); sb.appendLine("Penjualan BKP,${formatNumber(data.bkpSales)}")
            sb.appendLine("Penjualan Non-BKP,${formatNumber(data.nonBkpSales)}")
        }
        if (data.level >= SalesSummaryLevel.WITH_DETAIL && data.detailItems.isNotEmpty()) {
            sb.appendLine()
            // The header picked here has the same column count as the row suffix picked in the
            // loop below, so headers and rows agree at each level.
            if (data.level >= SalesSummaryLevel.MORE_DETAIL)
                sb.appendLine("No.Trx,Tgl,Barang,Qty,Harga,Disc,Subtotal,HPP,Laba")
            else sb.appendLine("No.Trx,Tgl,Barang,Qty,Harga,Disc,Subtotal")
            data.detailItems.forEach { item ->
                sb.appendLine(
                    "${csvField(item.noTrx)},${csvField(item.tanggal)},${csvField(item.namaBarang)},${item.qty},${formatNumber(item.harga)},${formatNumber(item.discount)},${formatNumber(item.subTotal)}" +
                    if (data.level >= SalesSummaryLevel.MORE_DETAIL) ",${formatNumber(item.hpp)},${formatNumber(item.laba)}" else ""
                )
            }
        }
        File(outputPath).writeText(sb.toString())
    }

    private fun csvField(v: Any?): String {
        val s = "$v"
        // A null becomes "null" through the template. A value with a comma, quote, CR or LF is
        // wrapped in quotes with inner quotes doubled, e.g. a"b,c becomes "a""b,c".
        return if (s.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) "\"" + s.replace("\"", "\"\"") + "\"" else s
    }

    private fun formatNumber(v: Double): String {
        val fmt = NumberFormat.getNumberInstance(Locale("id", "ID"))
        fmt.minimumFractionDigits = 0; fmt.maximumFractionDigits = 0
        // toLong truncates toward zero before formatting, so 1234567.9 becomes "1.234.567" in
        // id-ID. Because no fraction remains and grouping uses '.', the result has no comma and
        // needs no CSV quoting.
        return fmt.format(v.toLong())
    }

    /**
     * "&" is replaced first, so the ampersands added by the later entities are not escaped again.
     */
    private fun esc(s: String): String = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
