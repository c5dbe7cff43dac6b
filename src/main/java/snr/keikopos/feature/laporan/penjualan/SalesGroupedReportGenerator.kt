/*
 * Writes one grouped sales report, chosen by `data.groupBy`, as HTML, XLSX or CSV. The HTML string
 * comes from `buildSalesGroupedHtml`, and `generatePdf` passes through that same HTML path. The
 * spreadsheet and CSV writers share `title` and `headers`, so both formats carry the same caption
 * and column names. Each writer switches on `groupBy` twice: once to lay out the per-group rows,
 * and once for a TOTAL line. In that line the value column is always `data.grandTotal`, while the
 * other columns are summed from `data.groups`.
 */
package snr.keikopos.feature.laporan.penjualan

import java.io.File
import java.io.FileOutputStream
import java.text.NumberFormat
import java.util.Locale
import org.apache.poi.ss.usermodel.CellStyle
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.ss.util.CellRangeAddress
import org.apache.poi.xssf.usermodel.XSSFWorkbook

class SalesGroupedReportGenerator {

    /**
     * Overwrites any existing file at `outputPath` with the HTML text.
     */
    fun generateHtml(data: SalesGroupReportData, outputPath: String) {
        val html = buildSalesGroupedHtml(data)
        File(outputPath).writeText(html)
    }

    /**
     * Writes HTML, not PDF, to `outputPath` with every ".pdf" replaced by ".html", so "jual.pdf"
     * becomes "jual.html". A path without ".pdf" is used unchanged.
     */
    fun generatePdf(data: SalesGroupReportData, outputPath: String) {
        generateHtml(data, outputPath.replace(".pdf", ".html"))
    }

    // ── XLSX ─────────────────────────────────────────────────────────────────
    fun generateXlsx(data: SalesGroupReportData, outputPath: String) {
        // The sheet name is the same text as the title written into the first row.
        val wb    = XSSFWorkbook()
        val sheet = wb.createSheet(title(data.groupBy))

        // Header cells use a solid dark blue fill with bold white text.
        val hStyle = wb.createCellStyle().apply {
            fillForegroundColor = IndexedColors.DARK_BLUE.index
            fillPattern = FillPatternType.SOLID_FOREGROUND
            setFont(wb.createFont().apply { color = IndexedColors.WHITE.index; bold = true })
        }
        // `cStyle` formats money with thousands grouping and no decimals. `bStyle` is the same
        // format in bold, for the TOTAL row.
        val cStyle = wb.createCellStyle().apply { dataFormat = wb.createDataFormat().getFormat("#,##0") }
        val bStyle = wb.createCellStyle().apply {
            dataFormat = wb.createDataFormat().getFormat("#,##0")
            setFont(wb.createFont().apply { bold = true })
        }

        // Title
        sheet.createRow(0).createCell(0).also {
            it.setCellValue(title(data.groupBy))
            it.cellStyle = wb.createCellStyle().apply {
                setFont(wb.createFont().apply { bold = true; fontHeightInPoints = 14 })
            }
        }
        // Merges row 0 across columns A to E so the title spans the table, which has at most four
        // columns.
        sheet.addMergedRegion(CellRangeAddress(0, 0, 0, 4))
        sheet.createRow(1).createCell(0).setCellValue("Periode: ${data.fromDate} s/d ${data.toDate}")

        // Row 2 stays empty as a spacer, and the column headers go in row 3 (0-based).
        val hr = sheet.createRow(3)
        headers(data.groupBy).forEachIndexed { i, h -> writeCell(hr, i, h, hStyle) }

        // Data rows start directly under the header row. `ri` is advanced after each `createRow`,
        // so it ends one past the last data row.
        var ri = 4
        data.groups.forEach { row ->
            val r = sheet.createRow(ri++)
            writeCell(r, 0, row.label)
            // Each branch writes its values in the order of `headers` for the same `groupBy`. For
            // SALES_STOCK, `qty` goes under "Stok", `nilai` under "Penjualan" and `count` under
            // "Sisa".
            when (data.groupBy) {
                SalesGroupBy.BARANG, SalesGroupBy.TOP_SALES -> { writeCell(r,1,row.qty); writeCell(r,2,row.nilai,cStyle); writeCell(r,3,row.profit,cStyle) }
                SalesGroupBy.CUSTOMER, SalesGroupBy.USER, SalesGroupBy.SALES_USERS, SalesGroupBy.TIPE_CUSTOMER -> { writeCell(r,1,row.count); writeCell(r,2,row.nilai,cStyle) }
                SalesGroupBy.NOTA -> writeCell(r,1,row.nilai,cStyle)
                SalesGroupBy.CARA_BAYAR -> { writeCell(r,1,row.tunai,cStyle); writeCell(r,2,row.nonTunai,cStyle); writeCell(r,3,row.nilai,cStyle) }
                SalesGroupBy.SALES_STOCK -> { writeCell(r,1,row.qty); writeCell(r,2,row.nilai,cStyle); writeCell(r,3,row.count) }
            }
        }

        // `ri + 1` leaves one blank row. With three groups, data fills rows 4 to 6, `ri` is 7, and
        // TOTAL lands on row 8.
        val totRow = sheet.createRow(ri + 1)
        writeCell(totRow, 0, "TOTAL", bStyle)
        when (data.groupBy) {
            // Qty and count totals are summed and written without a style. The value total is
            // `data.grandTotal` rather than a sum of `nilai`, so it shows whatever that field
            // holds.
            SalesGroupBy.BARANG, SalesGroupBy.TOP_SALES -> { writeCell(totRow,1,data.groups.sumOf{it.qty},); writeCell(totRow,2,data.grandTotal,bStyle); writeCell(totRow,3,data.groups.sumOf{it.profit},bStyle) }
            SalesGroupBy.CUSTOMER, SalesGroupBy.USER, SalesGroupBy.SALES_USERS, SalesGroupBy.TIPE_CUSTOMER -> { writeCell(totRow,1,data.groups.sumOf{it.count}); writeCell(totRow,2,data.grandTotal,bStyle) }
            SalesGroupBy.NOTA -> writeCell(totRow,1,data.grandTotal,bStyle)
            SalesGroupBy.CARA_BAYAR -> { writeCell(totRow,1,data.groups.sumOf{it.tunai},bStyle); writeCell(totRow,2,data.groups.sumOf{it.nonTunai},bStyle); writeCell(totRow,3,data.grandTotal,bStyle) }
            SalesGroupBy.SALES_STOCK -> { writeCell(totRow,1,data.groups.sumOf{it.qty},); writeCell(totRow,2,data.grandTotal,bStyle); writeCell(totRow,3,data.groups.sumOf{it.count}) }
        }

        // Any error from auto-sizing is swallowed, so a column-width failure does not stop the
        // export.
        for (i in 0..4) { try { sheet.autoSizeColumn(i) } catch (_: Throwable) {} }

        // `finally` closes the workbook even when writing fails. The exception still reaches the
        // caller.
        try { FileOutputStream(outputPath).use { wb.write(it) } } finally { wb.close() }
    }

    // ── CSV ──────────────────────────────────────────────────────────────────
    fun generateCsv(data: SalesGroupReportData, outputPath: String) {
        // Money columns go through `formatNumber`, while qty and count are written as they are.
        val sb = StringBuilder()
        sb.appendLine(title(data.groupBy))
        sb.appendLine("Periode: ${data.fromDate} s/d ${data.toDate}")
        sb.appendLine()
        // Header names and the title are written without quoting.
        sb.appendLine(headers(data.groupBy).joinToString(","))
        data.groups.forEach { r ->
            when (data.groupBy) {
                // Labels holding a comma, quote or line break are quoted so the row keeps its
                // fields.
                SalesGroupBy.BARANG, SalesGroupBy.TOP_SALES -> sb.appendLine("${csvField(r.label)},${r.qty},${formatNumber(r.nilai)},${formatNumber(r.profit)}")
                SalesGroupBy.CUSTOMER, SalesGroupBy.USER, SalesGroupBy.SALES_USERS, SalesGroupBy.TIPE_CUSTOMER -> sb.appendLine("${csvField(r.label)},${r.count},${formatNumber(r.nilai)}")
                SalesGroupBy.NOTA -> sb.appendLine("${csvField(r.label)},${formatNumber(r.nilai)}")
                SalesGroupBy.CARA_BAYAR -> sb.appendLine("${csvField(r.label)},${formatNumber(r.tunai)},${formatNumber(r.nonTunai)},${formatNumber(r.nilai)}")
                SalesGroupBy.SALES_STOCK -> sb.appendLine("${csvField(r.label)},${r.qty},${formatNumber(r.nilai)},${r.count}")
            }
        }
        // A blank line separates the data rows from the TOTAL line.
        sb.appendLine()
        // The TOTAL line follows the column layout of the headers for each groupBy.
        when (data.groupBy) {
            SalesGroupBy.BARANG, SalesGroupBy.TOP_SALES -> sb.appendLine("TOTAL,${data.groups.sumOf{it.qty}},${formatNumber(data.grandTotal)},${formatNumber(data.groups.sumOf{it.profit})}")
            SalesGroupBy.CUSTOMER, SalesGroupBy.USER, SalesGroupBy.SALES_USERS, SalesGroupBy.TIPE_CUSTOMER -> sb.appendLine("TOTAL,${data.groups.sumOf{it.count}},${formatNumber(data.grandTotal)}")
            SalesGroupBy.NOTA -> sb.appendLine("TOTAL,${formatNumber(data.grandTotal)}")
            SalesGroupBy.CARA_BAYAR -> sb.appendLine("TOTAL,${formatNumber(data.groups.sumOf{it.tunai})},${formatNumber(data.groups.sumOf{it.nonTunai})},${formatNumber(data.grandTotal)}")
            SalesGroupBy.SALES_STOCK -> sb.appendLine("TOTAL,${data.groups.sumOf{it.qty}},${formatNumber(data.grandTotal)},${data.groups.sumOf{it.count}}")
        }
        // Writes UTF-8 text and replaces any existing file.
        File(outputPath).writeText(sb.toString())
    }

    /**
     * With the Indonesian locale, groups are separated by '.', so no comma can split a CSV field.
     * `toLong` truncates toward zero: 1234567.9 becomes "1.234.567" and -5.7 becomes "-5".
     */
    private fun formatNumber(v: Double) = NumberFormat.getNumberInstance(Locale("id", "ID")).apply { minimumFractionDigits = 0; maximumFractionDigits = 0 }.format(v.toLong())
    private fun title(g: SalesGroupBy) = when (g) {
        SalesGroupBy.BARANG      -> "LAPORAN PENJUALAN GROUP BY BARANG"
        SalesGroupBy.TOP_SALES   -> "LAPORAN TOP SALES"
        SalesGroupBy.CUSTOMER    -> "LAPORAN PENJUALAN GROUP BY CUSTOMER"
        SalesGroupBy.USER        -> "LAPORAN PENJUALAN GROUP BY USER"
        SalesGroupBy.SALES_USERS -> "LAPORAN SALES PER USER"
        SalesGroupBy.TIPE_CUSTOMER -> "LAPORAN PENJUALAN PER TIPE CUSTOMER"
        SalesGroupBy.NOTA        -> "LAPORAN PENJUALAN GROUP BY NOTA"
        SalesGroupBy.CARA_BAYAR  -> "LAPORAN PENJUALAN CARA BAYAR"
        SalesGroupBy.SALES_STOCK -> "LAPORAN SALES & STOCK"
    }

    /**
     * The number of columns and their order here must match the cells written for each `groupBy`
     * in both the XLSX and CSV writers.
     */
    private fun headers(g: SalesGroupBy) = when (g) {
        SalesGroupBy.BARANG      -> listOf("Barang","Qty","Total","Laba")
        SalesGroupBy.TOP_SALES   -> listOf("Barang","Qty","Total","Laba")
        SalesGroupBy.CUSTOMER    -> listOf("Customer","Transaksi","Total")
        SalesGroupBy.USER        -> listOf("User","Transaksi","Total")
        SalesGroupBy.SALES_USERS -> listOf("User","Transaksi","Total")
        SalesGroupBy.TIPE_CUSTOMER  -> listOf("Tipe Customer","Transaksi","Total")
        SalesGroupBy.NOTA        -> listOf("No. Transaksi","Total")
        SalesGroupBy.CARA_BAYAR  -> listOf("Metode","Tunai","Non Tunai","Total")
        SalesGroupBy.SALES_STOCK -> listOf("Barang","Stok","Penjualan","Sisa")
    }

    /**
     * '&' is replaced first so the entities added afterwards are not escaped again. For example,
     * "<a&b>" becomes "&lt;a&amp;b&gt;".
     */
    private fun esc(s: String) = s.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;")

    /**
     * A field containing a comma, quote, CR or LF is wrapped in quotes, with inner quotes doubled.
     * For example, Kopi "A", 1kg becomes "Kopi ""A"", 1kg". Other fields pass unchanged.
     */
    private fun csvField(s: String) = if (s.contains(',') || s.contains('"') || s.contains('\n') || s.contains('\r')) "\"" + s.replace("\"", "\"\"") + "\"" else s

    /**
     * The style is applied only when one is passed, so an unstyled cell keeps the workbook
     * default.
     */
    private fun writeCell(r: Row, c: Int, v: String, s: CellStyle? = null) = r.createCell(c).apply { setCellValue(v); if (s!=null) cellStyle=s }
    private fun writeCell(r: Row, c: Int, v: Double, s: CellStyle? = null) = r.createCell(c).apply { setCellValue(v); if (s!=null) cellStyle=s }
    /**
     * An Int is stored as a Double because numeric cells hold doubles.
     */
    private fun writeCell(r: Row, c: Int, v: Int, s: CellStyle? = null) = r.createCell(c).apply { setCellValue(v.toDouble()); if (s!=null) cellStyle=s }
}
