/*
 * Turns a ListReportData report into export output: HTML text built by buildListReportHtml, XLSX
 * workbooks written with Apache POI, and CSV files. The XLSX and CSV writers use a flat layout
 * (headers, rows, footers) when the report has no groups. Otherwise they use a grouped layout,
 * where each group brings its own head values, detail table and optional subtotal. Cell values
 * arrive as display strings, so the XLSX writer turns them back into numbers by dropping dot
 * thousand separators and reading the comma as the decimal mark. The HTML paths block on
 * suspending calls with runBlocking. A workbook exists only inside generateXlsxSheets, which fills
 * one sheet per report and then writes and closes it.
 */
package snr.keikopos.feature.laporan.generator

import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.runBlocking
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.ss.util.CellRangeAddress
import org.apache.poi.ss.util.WorkbookUtil
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import snr.keikopos.feature.laporan.html_builder.buildListReportHtml

/**
 * Holds no fields, so one instance can serve any number of exports; every method gets all it needs
 * from its arguments.
 */
class ListReportGenerator {

    fun generateHtml(
        data: ListReportData,
        outputPath: String
    ) {
        // runBlocking holds the calling thread until the suspending generateHtmlFile finishes, so
        // this can be called from plain non-suspending code.
        runBlocking { generateHtmlFile(data, outputPath) }
    }

    fun buildHtmlString(data: ListReportData): String {
        // The company record is loaded synchronously; when it comes back null, the report is
        // rendered with whatever company fields it already carries.
        val perusahaan = runBlocking { loadPerusahaan() }
        val enriched = if (perusahaan != null) {
            // copy builds a new report object and leaves the caller's one untouched; a null alamat
            // or tlp becomes an empty string because the company fields are non-null strings.
            data.copy(
                companyName = perusahaan.naPer,
                companyAddress = perusahaan.alamat ?: "",
                companyPhone = perusahaan.tlp ?: ""
            )
        } else {
            data
        }
        return buildListReportHtml(enriched)
    }

    fun generatePdf(data: ListReportData, outputPath: String) {
        val htmlPath = outputPath.replace(".pdf", ".html")
        generateHtml(data, htmlPath)
    }

    /**
     * Wraps the single report in a one-element list, giving a workbook with exactly one sheet.
     */
    fun generateXlsx(data: ListReportData, outputPath: String) = generateXlsxSheets(listOf(data), outputPath)

    /** Satu workbook, satu lembar per [ListReportData] (urut daftar; judul lembar harus beda). */
    fun generateXlsxSheets(data: List<ListReportData>, outputPath: String) {
        // The whole .xlsx is built in memory; nothing reaches disk until the write below.
        val wb = XSSFWorkbook()
        // Sheets follow list order. The safe-name step in tulisSheet cuts titles to 31 characters,
        // so two titles that differ only after that point still collide when the sheet is created.
        data.forEach { tulisSheet(wb, it) }
        // use closes the file stream and finally closes the workbook, including when the file
        // cannot be opened or the write throws; the exception still reaches the caller.
        try { FileOutputStream(outputPath).use { wb.write(it) } } finally { wb.close() }
    }

    /**
     * Lays out one sheet: the title in row 0, an optional subtitle in row 1 and row 2 left empty.
     * The flat table starts at row 3, and in grouped mode the first group's head row lands on row
     * 4.
     */
    private fun tulisSheet(wb: XSSFWorkbook, data: ListReportData) {
        // Excel rejects sheet names longer than 31 characters or holding certain characters, so the
        // title is cleaned of those characters and cut to that length.
        val sheet = wb.createSheet(WorkbookUtil.createSafeSheetName(data.title))

        // These styles are created anew on every call, so each sheet adds its own set of style
        // objects to the workbook.
        val headerStyle = wb.createCellStyle().apply {
            fillForegroundColor = IndexedColors.DARK_BLUE.index
            fillPattern = FillPatternType.SOLID_FOREGROUND
            setFont(wb.createFont().apply { color = IndexedColors.WHITE.index; bold = true })
        }
        val numberStyle = wb.createCellStyle().apply {
            // The format shows a grouped whole number, e.g. 1250000.5 displays as 1,250,001, while
            // the cell keeps the full value.
            dataFormat = wb.createDataFormat().getFormat("#,##0")
        }
        val boldStyle = wb.createCellStyle().apply {
            setFont(wb.createFont().apply { bold = true })
        }
        val headerBandStyle = wb.createCellStyle().apply {
            fillForegroundColor = IndexedColors.LIGHT_BLUE.index
            fillPattern = FillPatternType.SOLID_FOREGROUND
            setFont(wb.createFont().apply { bold = true; fontHeightInPoints = 12 })
        }

        // Title row
        val tr = sheet.createRow(0)
        tr.createCell(0).setCellValue(data.title)
        val cell = tr.getCell(0)
        val titleStyle = wb.createCellStyle().apply {
            setFont(wb.createFont().apply { bold = true; fontHeightInPoints = 14 })
        }
        cell.cellStyle = titleStyle
        // Merges row 0 from column 0 through the largest of headers.size - 1, the first group's
        // detailHeaders.size (2 when there are no groups) and 2. With 5 headers the title spans
        // columns 0..4; with one header it spans 0..2. The floor of 2 keeps the region at three
        // cells or more.
        sheet.addMergedRegion(CellRangeAddress(0, 0, 0, maxOf(data.headers.size - 1, maxOf(if (data.groups.isNotEmpty()) data.groups[0].detailHeaders.size else 2, 2))))

        // A blank subtitle creates no row at all.
        if (data.subtitle.isNotBlank()) {
            val sr = sheet.createRow(1)
            sr.createCell(0).setCellValue(data.subtitle)
        }

        if (data.groups.isEmpty()) {
            // Single table mode
            var ri = 3
            // The header row is row 3, and ri moves on so data rows start at row 4.
            val hr = sheet.createRow(ri++)
            data.headers.forEachIndexed { col, h -> hr.createCell(col).apply { setCellValue(h); cellStyle = headerStyle } }
            for (row in data.rows) {
                val r = sheet.createRow(ri++)
                // Cells longer than one character that start with "0" but not "0," stay text, so
                // codes like "007" keep their zeros. Otherwise dots are removed and the comma
                // becomes the decimal point: "1.250.000" gives 1250000.0, "12,5" gives 12.5 and
                // "0,75" gives 0.75. "", "-" and words do not parse and are written as text.
                row.forEachIndexed { col, v ->
                    val num = if (v.length > 1 && v.startsWith("0") && !v.startsWith("0,")) null else v.replace(".", "").replace(",", ".").toDoubleOrNull()
                    if (num != null) r.createCell(col).apply { setCellValue(num); cellStyle = numberStyle }
                    else r.createCell(col).setCellValue(v)
                }
            }
            // Skipping ri by one leaves a single empty row between the last data row and the
            // footer row.
            if (data.footers.isNotEmpty()) {
                ri++
                val fr = sheet.createRow(ri)
                // Footers skip the leading-zero check, so a footer "0012" becomes the number 12.
                // Numbers get the number style, while text labels such as a total caption get the
                // bold style.
                data.footers.forEachIndexed { col, f ->
                    val num = f.replace(".", "").replace(",", ".").toDoubleOrNull()
                    if (num != null) fr.createCell(col).apply { setCellValue(num); cellStyle = numberStyle }
                    else fr.createCell(col).apply { setCellValue(f); cellStyle = boldStyle }
                }
            }
        } else {
            // Grouped mode
            var ri = 3
            // Each group writes, in order, an empty row, its head row, its detail header row, its
            // detail rows and, when present, its subtotal, all on rows counted by the shared ri.
            data.groups.forEach { group ->
                ri++ // blank row

                // Head row
                val hr = sheet.createRow(ri++)
                // Head values that parse as numbers use the plain number style instead of the
                // light blue band, so only text cells in this row are shaded.
                group.headData.forEachIndexed { c, v ->
                    val num = if (v.length > 1 && v.startsWith("0") && !v.startsWith("0,")) null else v.replace(".", "").replace(",", ".").toDoubleOrNull()
                    if (num != null) hr.createCell(c).apply { setCellValue(num); cellStyle = numberStyle }
                    else hr.createCell(c).apply { setCellValue(v); cellStyle = headerBandStyle }
                }
                // Detail header
                val dhR = sheet.createRow(ri++)
                // Detail headers reuse the dark blue style of the flat header row.
                group.detailHeaders.forEachIndexed { c, h ->
                    dhR.createCell(c).apply { setCellValue(h); cellStyle = headerStyle }
                }
                // Detail rows
                group.detailRows.forEach { det ->
                    val dR = sheet.createRow(ri++)
                    det.forEachIndexed { c, v ->
                        val num = if (v.length > 1 && v.startsWith("0") && !v.startsWith("0,")) null else v.replace(".", "").replace(",", ".").toDoubleOrNull()
                        if (num != null) dR.createCell(c).apply { setCellValue(num); cellStyle = numberStyle }
                        else dR.createCell(c).setCellValue(v)
                    }
                }
                // Subtotal
                if (group.subtotalRow.isNotEmpty()) {
                    // The subtotal row follows the last detail row directly, with no gap.
                    val sR = sheet.createRow(ri++)
                    group.subtotalRow.forEachIndexed { c, f ->
                        val num = f.replace(".", "").replace(",", ".").toDoubleOrNull()
                        if (num != null) sR.createCell(c).apply { setCellValue(num); cellStyle = numberStyle }
                        else sR.createCell(c).apply { setCellValue(f); cellStyle = boldStyle }
                    }
                }
            }
            // Grand total
            if (data.footers.isNotEmpty()) {
                // The grand total sits after one empty row below the last group.
                ri++
                val fr = sheet.createRow(ri)
                data.footers.forEachIndexed { col, f ->
                    val num = f.replace(".", "").replace(",", ".").toDoubleOrNull()
                    if (num != null) fr.createCell(col).apply { setCellValue(num); cellStyle = numberStyle }
                    else fr.createCell(col).apply { setCellValue(f); cellStyle = boldStyle }
                }
            }
        }

        // Auto-size columns
        val max = maxOf(data.headers.size, if (data.groups.isNotEmpty()) data.groups[0].detailHeaders.size else 4)
        // Sizes columns 0 up to max - 1, where max is the larger of headers.size and the first
        // group's detailHeaders.size (4 when there are no groups); a flat report with 3 headers
        // therefore sizes 4 columns.
        for (i in 0 until max) {
            // A failure while sizing one column is ignored, so that column keeps its default width
            // and the remaining columns are still sized.
            try { sheet.autoSizeColumn(i) } catch (_: Throwable) {}
        }
    }

    /**
     * Writes the title, the subtitle only when it is not blank, and one empty line, then the flat
     * or grouped body.
     */
    fun generateCsv(data: ListReportData, outputPath: String) {
        val sb = StringBuilder()
        sb.appendLine(data.title)
        if (data.subtitle.isNotBlank()) sb.appendLine(data.subtitle)
        sb.appendLine()
        if (data.groups.isEmpty()) {
            // Values that contain a comma, a quote or a line break are quoted so the columns in
            // the CSV stay aligned.
            if (data.headers.isNotEmpty()) sb.appendLine(data.headers.joinToString(",") { csvCell(it) })
            data.rows.forEach { row -> sb.appendLine(row.joinToString(",") { csvCell(it) }) }
            // The footer values are joined into one row.
            if (data.footers.isNotEmpty()) { sb.appendLine(); sb.appendLine(data.footers.joinToString(",") { csvCell(it) }) }
        } else {
            // Every group starts with an empty line, then three lines holding the head column
            // names, the head values and the detail headers.
            data.groups.forEach { group ->
                sb.appendLine()
                // Head
                sb.appendLine(group.headColumns.joinToString(", ") { csvCell(it) })
                sb.appendLine(group.headData.joinToString(", ") { csvCell(it) })
                sb.appendLine(group.detailHeaders.joinToString(", ") { csvCell(it) })
                group.detailRows.forEach { sb.appendLine(it.joinToString(",") { v -> csvCell(v) }) }
                if (group.subtotalRow.isNotEmpty()) sb.appendLine(group.subtotalRow.joinToString(",") { csvCell(it) })
                // Four commas make a row of five empty cells that separates groups.
                sb.appendLine(",,,,") // blank row after group
            }
            // In grouped mode each footer value goes on its own line, written as is without
            // quoting.
            if (data.footers.isNotEmpty()) { sb.appendLine(); data.footers.forEach { sb.appendLine(it) } }
        }
        // writeText replaces any existing file and encodes the text as UTF-8.
        File(outputPath).writeText(sb.toString())
    }

    private fun buildHtml(data: ListReportData): String {
        val sb = StringBuilder()
        // CSS shared for both flat and grouped modes
        sb.appendLine("""<!DOCTYPE html><html><head><meta charset="UTF-8"/>
<style>
@page{size:A4 landscape;margin:8mm;}
*{box-sizing:border-box;}
body{font-family:'Segoe UI',Arial,sans-serif;font-size:11pt;margin:0;padding:0;color:#222;}
.paper{background:white;max-width:100%;width:297mm;margin:8px auto;padding:4mm 6mm;box-shadow:0 2px 12px rgba(0,0,0,0.15);border-radius:2px;}.header h1{font-size:14pt;margin:0;color:#1a237e;}
.paper+.paper{page-break-before:always;margin-top:16px;}
.header{text-align:center;margin-bottom:6px;padding-bottom:3px;border-bottom:2px solid #1a237e;}
.header h1{font-size:12pt;margin:0;color:#1a237e;}
.header .info{font-size:5.5pt;color:#555;margin-top:2px;}
.header .alamat{font-size:5.5pt;color:#777;}
.subtitle{font-size:6pt;color:#777;text-align:center;margin-bottom:3px;}
table{width:100%;border-collapse:collapse;margin-bottom:2px;}
th,td{border:1px solid #bbb;padding:1.5px 2px;text-align:left;word-wrap:break-word;}
th{background:#e8eaf6;font-size:10pt;font-weight:bold;color:#1a237e;text-align:center;vertical-align:middle;}
td{font-size:11pt;}
tr:nth-child(even){background:#f9f9f9;}
.total-row td{font-weight:bold;background:#e8eaf6;color:#1a237e;}
.grand-total td{color:#222;font-weight:bold;font-size:6.5pt;}
.right{text-align:right;}
.center{text-align:center;}
.alamat{font-size:5pt;color:#777;}
.telp{font-size:5pt;color:#555;}
.footer{margin-top:8px;padding-top:3px;border-top:1px solid #ccc;font-size:5.5pt;color:#888;text-align:center;}
@media print{body{background:white;padding:0;}.paper{box-shadow:none;border-radius:0;margin:0;padding:8mm 10mm;width:auto;min-height:auto;}}
</style></head>
<body style="background:#e0e0e0;">""")

        val hasCompany = data.companyName.isNotBlank()
        if (hasCompany) {
            sb.append("<div class=\"paper\">")

            sb.append("<div class=\"header\"><h1>${esc(data.companyName)}</h1>")
            if (data.companyAddress.isNotBlank()) sb.append("<div class=\"info\">${esc(data.companyAddress)}</div>")
            if (data.companyPhone.isNotBlank()) sb.append("<div class=\"info\">Telp: ${esc(data.companyPhone)}</div>")
            sb.append("<div class=\"subtitle\" style=\"margin-top:4px;\">${esc(data.title)}</div>")
            if (data.subtitle.isNotBlank()) {
                sb.append("<div class=\"subtitle\">${esc(data.subtitle)}</div>")
            }
            sb.append("</div>")
        } else {
            sb.append("<div class=\"paper\"><div class=\"header\"><h1>${esc(data.title)}</h1></div>")
            if (data.subtitle.isNotBlank()) {
                sb.appendLine("<p class=\"subtitle\">${esc(data.subtitle)}</p>")
            }
        }

        if (data.groups.isNotEmpty()) {
            // === Grouped mode ===
            data.groups.forEach { group ->
                sb.append("<div class=\"group-section\">")

                // Head
                sb.append("<div class=\"head-bar\">${group.headData.joinToString(" | ") { esc(it) }}</div>")

                sb.append("<table class=\"detail-table\"><thead><tr>")
                group.detailHeaders.forEach { h -> sb.append("<th>${esc(h)}</th>") }
                sb.append("</tr></thead><tbody>")
                group.detailRows.forEach { det ->
                    sb.append("<tr>")
                    det.forEach { v ->
                        val isNum = v.replace(".", "").replace(",", ".").toDoubleOrNull() != null
                        if (isNum) sb.append("<td class=\"text-right\">${esc(v)}</td>") else sb.append("<td>${esc(v)}</td>")
                    }
                    sb.append("</tr>")
                }
                if (group.subtotalRow.isNotEmpty()) {
                    sb.append("<tr class=\"total-row\">")
                    group.subtotalRow.forEach { v ->
                        val isNum = v.replace(".", "").replace(",", ".").toDoubleOrNull() != null
                        if (isNum) sb.append("<td class=\"text-right\">${esc(v)}</td>") else sb.append("<td>${esc(v)}</td>")
                    }
                    sb.append("</tr>")
                }
                sb.append("</tbody></table>")

                sb.append("</div>")
            }
        } else {
            // === Flat mode ===
            sb.appendLine("<table><thead><tr>")
            data.headers.forEachIndexed { i, h ->
                val w = data.columnWidths?.getOrNull(i)
                val wAttr = if (w != null) " width=\"$w\"" else ""
                sb.append("<th$wAttr>${esc(h)}</th>")
            }
            sb.appendLine("</tr></thead><tbody>")
            for (row in data.rows) {
                sb.append("<tr>")
                row.forEach { v ->
                    val isNum = v.replace(".", "").replace(",", ".").toDoubleOrNull() != null
                    if (isNum) sb.append("<td class=\"text-right\">${esc(v)}</td>") else sb.append("<td>${esc(v)}</td>")
                }
                sb.append("</tr>")
            }
            if (data.footers.isNotEmpty()) {
                sb.append("<tr class=\"total-row\">")
                data.footers.forEachIndexed { i, f ->
                    val col = i + (if (data.headers.size > data.footers.size) data.headers.size - data.footers.size else 0)
                    if (col == 0) sb.append("<td>${esc(f)}</td>") else sb.append("<td class=\"text-right\">${esc(f)}</td>")
                }
                sb.append("</tr>")
            }
            sb.appendLine("</tbody></table>")
        }

        sb.appendLine("<div class='footer'>SolleRo — Example Vendor Co.</div></div></body></html>")
        return sb.toString()
    }

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /**
     * A value holding a comma, quote, CR or LF is wrapped in quotes with inner quotes doubled,
     * e.g. a"b,c becomes "a""b,c"; anything else, including an empty string, passes through
     * unchanged.
     */
    private fun csvCell(v: String): String =
        if (v.any { it == ',' || it == '"' || it == '\n' || it == '\r' }) "\"" + v.replace("\"", "\"\"") + "\"" else v
}
