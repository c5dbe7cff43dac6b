/*
 * Turns a list of LaporanProdukReport rows into a product listing, either as an HTML file or as an
 * XLSX workbook. The HTML route loads a jenis name map and company details, then hands everything
 * to buildLaporanProdukHtml; the PDF entry point only forwards to that HTML route. The XLSX route
 * builds the sheet directly with Apache POI. One running row index there places each product row
 * and, when present, a nested block of its multiPrices below it.
 */
package snr.keikopos.feature.laporan.generator

import java.io.FileOutputStream
import java.text.NumberFormat
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.ss.util.CellRangeAddress
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import snr.keikopos.feature.laporan.html_builder.buildLaporanProdukHtml

class LaporanProdukGenerator {

    fun generateHtml(data: List<LaporanProdukReport>, outputPath: String) {
        // runBlocking holds the calling thread until each loader finishes, and the two loads run
        // one after the other rather than in parallel.
        val jenisNamaMap = runBlocking { loadJenisNamaMap() }
        val perusahaan = runBlocking { loadPerusahaan() }
        // writeText encodes the page as UTF-8 and replaces any file already at outputPath. A null
        // perusahaan gives empty strings for all three company fields instead of failing.
        java.io.File(outputPath).writeText(
            buildLaporanProdukHtml(
                data, jenisNamaMap,
                perusahaan?.naPer ?: "", perusahaan?.alamat ?: "", perusahaan?.tlp ?: ""
            )
        )
    }

    /**
     * A path that does not contain ".pdf" is passed on unchanged, so the HTML is written to
     * exactly that path.
     */
    fun generatePdf(data: List<LaporanProdukReport>, outputPath: String) {
        // Only HTML output is produced; the .pdf path is redirected to .html
        generateHtml(data, outputPath.replace(".pdf", ".html"))
    }

    @Suppress("UNUSED")
    private fun buildHtml(data: List<LaporanProdukReport>): String {
        return buildString {
            appendLine("""<!DOCTYPE html>
<html><head><meta charset="UTF-8"/>
<style>
@page{size:A4 landscape;margin:8mm;}
body{font-family:'Segoe UI',Arial,sans-serif;font-size:11pt;margin:0;padding:0;color:#222;}
.paper{background:white;max-width:100%;width:297mm;min-height:210mm;margin:8px auto;padding:4mm 6mm;box-shadow:0 2px 12px rgba(0,0,0,0.15);border-radius:2px;}.header h1{font-size:14pt;margin:0;color:#1a237e;}
.header{text-align:center;margin-bottom:6px;padding-bottom:3px;border-bottom:2px solid #1a237e;}
.header h1{font-size:12pt;margin:0;color:#1a237e;}
.subtitle{font-size:6pt;color:#777;text-align:center;margin-bottom:3px;}
table{width:100%;border-collapse:collapse;margin-bottom:2px;}
th,td{border:1px solid #bbb;padding:1.5px 2px;text-align:left;word-wrap:break-word;}
th{background:#e8eaf6;font-size:10pt;font-weight:bold;color:#1a237e;text-align:center;vertical-align:middle;}
td{font-size:11pt;}
tr:nth-child(even){background:#f9f9f9;}
.mp-table{width:100%;margin-top:0;}
.mp-table td{background:#e8eaf6;font-size:10pt;padding:1.5px 2px;border:1px solid #bbb;color:#1a237e;}
.text-right{text-align:right;}
.text-center{text-align:center;}
.footer{margin-top:8px;padding-top:3px;border-top:1px solid #ccc;font-size:5.5pt;color:#888;text-align:center;}
@media print{body{background:white;padding:0;}.paper{box-shadow:none;border-radius:0;margin:0;padding:8mm 10mm;width:auto;min-height:auto;}}
</style></head>
<body style="background:#e0e0e0;">
<div class="paper"><div class="header"><h1>Daftar Produk</h1></div>
<p class="subtitle">Dicetak: ${java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm"))}</p>
<table>
<thead>
<tr>
  <th style="width:12%">Kode</th>
  <th style="width:34%">Nama</th>
  <th style="width:8%">Jenis</th>
  <th style="width:8%">Satuan</th>
  <th style="width:12%" class="text-right">HPP</th>
  <th style="width:12%" class="text-right">Harga</th>
  <th style="width:8%" class="text-right">Stok</th>
  <th style="width:6%">Status</th>
</tr>
</thead>
<tbody>""".trimIndent())

            val fmt = NumberFormat.getNumberInstance(Locale("id", "ID")).apply { minimumFractionDigits = 0; maximumFractionDigits = 0 }

            data.forEach { row ->
                val status = if (row.produk.status == 1) "Aktif" else "Nonaktif"
                append("<tr>")
                append("<td>${esc(row.produk.kode)}</td>")
                append("<td>${esc(row.produk.nama ?: "")}</td>")
                append("<td>${esc(row.produk.jenis ?: "")}</td>")
                append("<td>${esc(row.produk.satuan ?: "")}</td>")
                append("<td class=\"text-right\">${fmt.format((row.produk.hpp ?: 0.0).toLong())}</td>")
                append("<td class=\"text-right\">${fmt.format((row.produk.harga ?: 0.0).toLong())}</td>")
                append("<td class=\"text-right\">${fmt.format((row.produk.stok ?: 0.0).toLong())}</td>")
                append("<td>${status}</td>")
                append("</tr>")

                if (row.multiPrices.isNotEmpty()) {
                    append("<tr><td colspan=\"8\" style=\"padding:0\">")
                    append("<table class=\"mp-table\">")
                    append("<tr class=\"mp-header\"><td>Barcode</td><td>Satuan</td><td class=\"text-right\">Qty</td><td class=\"text-right\">Harga</td></tr>")
                    row.multiPrices.forEach { mp ->
                        append("<tr>")
                        append("<td>${esc(mp.barcode ?: "")}</td>")
                        append("<td>${esc(mp.satuan ?: "")}</td>")
                        append("<td class=\"text-right\">${fmt.format((mp.qty ?: 0.0).toLong())}</td>")
                        append("<td class=\"text-right\">${fmt.format((mp.harga ?: 0.0).toLong())}</td>")
                        append("</tr>")
                    }
                    append("</table>")
                    append("</td></tr>")
                }
            }

            appendLine("""
</tbody>
</table>
<div class="footer">Dicetak dari SolleRo &copy; ${java.time.Year.now()}</div>
</div>
</body>
</html>""".trimIndent())
        }
    }

    /**
     * Escapes the four HTML-significant characters. Ampersand must be replaced first, or the "&"
     * introduced by the other entities would be escaped again, e.g. "<" would become "&amp;lt;".
     */
    private fun esc(s: String): String {
        return s
            .replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
    }

    /**
     * The whole workbook is built in memory and written only once at the end, so nothing reaches
     * outputPath until every row is laid out. FileOutputStream replaces an existing file at that
     * path.
     */
    fun generateXlsx(data: List<LaporanProdukReport>, outputPath: String) {
        val wb = XSSFWorkbook()
        val sheet = wb.createSheet("Daftar Produk")

        // These styles are created once and shared by every cell that uses them, rather than being
        // made again for each cell.
        val headerStyle = wb.createCellStyle().apply {
            fillForegroundColor = IndexedColors.DARK_BLUE.index
            fillPattern = FillPatternType.SOLID_FOREGROUND
            setFont(wb.createFont().apply { color = IndexedColors.WHITE.index; bold = true })
        }
        // "#,##0" shows grouping separators and no decimals while the cell keeps the full double.
        // For example, 12500.75 displays as 12,501 but sums as 12500.75.
        val currencyStyle = wb.createCellStyle().apply {
            dataFormat = wb.createDataFormat().getFormat("#,##0")
        }
        val currencyStyleBold = wb.createCellStyle().apply {
            dataFormat = wb.createDataFormat().getFormat("#,##0")
            setFont(wb.createFont().apply { bold = true })
        }

        // rowIdx is the zero-based index of the next free row. Each createRow takes rowIdx++, so
        // rows are never created twice, and a bare rowIdx++ leaves a row empty. The resulting
        // layout is title in row 0, blank row 1, headers in row 2, and data from row 3.
        var rowIdx = 0
        val titleRow = sheet.createRow(rowIdx++)
        titleRow.createCell(0).apply {
            setCellValue("Daftar Produk")
            cellStyle = wb.createCellStyle().apply {
                setFont(wb.createFont().apply { bold = true; fontHeightInPoints = 14 })
            }
        }
        // The range is inclusive on both ends, so the title in row 0 is merged across columns 0 to
        // 7, matching the eight header columns.
        sheet.addMergedRegion(CellRangeAddress(0, 0, 0, 7))
        rowIdx++

        val headers = arrayOf("Kode", "Nama", "Jenis", "Satuan", "HPP", "Harga", "Stok", "Status")
        val headerRow = sheet.createRow(rowIdx++)
        // Header cell i sits above column i of every product row, so the order of headers must
        // match the cell indices used in the data loop.
        headers.forEachIndexed { i, h ->
            headerRow.createCell(i).apply { setCellValue(h); cellStyle = headerStyle }
        }

        data.forEach { row ->
            val r = sheet.createRow(rowIdx++)
            r.createCell(0).setCellValue(row.produk.kode)
            r.createCell(1).setCellValue(row.produk.nama ?: "")
            r.createCell(2).setCellValue(row.produk.jenis ?: "")
            r.createCell(3).setCellValue(row.produk.satuan ?: "")
            // hpp, harga and stok are stored as numbers rather than text, so the spreadsheet can
            // sum them. A null value is written as 0.0.
            r.createCell(4).apply { setCellValue(row.produk.hpp ?: 0.0); cellStyle = currencyStyle }
            r.createCell(5).apply { setCellValue(row.produk.harga ?: 0.0); cellStyle = currencyStyle }
            r.createCell(6).apply { setCellValue(row.produk.stok ?: 0.0); cellStyle = currencyStyle }
            // Only status 1 counts as active; every other value is shown as "Nonaktif".
            r.createCell(7).setCellValue(if (row.produk.status == 1) "Aktif" else "Nonaktif")

            // Nested multi-prices rows
            if (row.multiPrices.isNotEmpty()) {
                // A product with prices gets one blank row, a label row, a sub-header row, one row
                // per price, and a closing blank row. For example, a product in row 3 with two
                // prices gives blank 4, label 5, sub-header 6, prices 7 and 8, blank 9, and the
                // next product in row 10.
                rowIdx++
                // Sub-header row
                val mpLabelRow = sheet.createRow(rowIdx++)
                mpLabelRow.createCell(1).setCellValue("→ Multi Harga:")

                val mpHeaders = arrayOf("Barcode", "Satuan", "Qty", "Harga")
                val mpHeaderRow = sheet.createRow(rowIdx++)
                // i + 1 moves the sub-header one column right, so Barcode sits under Nama and the
                // Kode column stays empty as an indent.
                mpHeaders.forEachIndexed { i, h ->
                    mpHeaderRow.createCell(i + 1).apply {
                        setCellValue(h)
                        val subHeaderStyle = wb.createCellStyle().apply {
                            fillForegroundColor = IndexedColors.GREY_25_PERCENT.index
                            fillPattern = FillPatternType.SOLID_FOREGROUND
                            setFont(wb.createFont().apply { bold = true })
                        }
                        cellStyle = subHeaderStyle
                    }
                }

                // Price rows use columns 1 to 4 to match the sub-header above. qty and harga share
                // currencyStyle, so a fractional qty also displays rounded to a whole number.
                row.multiPrices.forEach { mp ->
                    val mpRow = sheet.createRow(rowIdx++)
                    mpRow.createCell(1).setCellValue(mp.barcode ?: "")
                    mpRow.createCell(2).setCellValue(mp.satuan ?: "")
                    mpRow.createCell(3).apply { setCellValue(mp.qty ?: 0.0); cellStyle = currencyStyle }
                    mpRow.createCell(4).apply { setCellValue(mp.harga ?: 0.0); cellStyle = currencyStyle }
                }
                rowIdx++ // spacing
            }
        }

        // Only the first eight columns are resized, which covers both the product columns and the
        // nested columns 1 to 4. runCatching wraps each column on its own, so a failure leaves
        // that column at its default width and the file is still written.
        repeat(8) { runCatching { sheet.autoSizeColumn(it) } }
        // The stream is closed by use before the workbook is closed; wb.close() runs even if
        // writing throws.
        try { FileOutputStream(outputPath).use { wb.write(it) } } finally { wb.close() }
    }
}
