/*
 * Renders three financial statements as self-contained HTML strings with inline CSS sized for
 * printing: cash flow, a month-by-month profit and loss table, and changes in equity. Each public
 * builder writes a fixed head and title block and adds the optional company name inside the
 * header. It then writes the sections, through a private StringBuilder extension or an inline
 * loop, and closes the document. Every figure passes through nf2, which delegates to
 * formatReportNumber, and item names and the company name pass through esc. Totals such as net
 * change, closing cash and closing equity are read from the data objects, not computed here.
 */
package snr.keikopos.feature.laporan.akuntasi

import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.shared.repository.ArusKasData
import snr.keikopos.shared.repository.ArusKasItem
import snr.keikopos.shared.repository.LabaRugiMultiBulanData
import snr.keikopos.shared.repository.MultiBulanItem
import snr.keikopos.shared.repository.PerubahanModalData
import snr.keikopos.shared.repository.PerubahanModalItemData

// ════════════════════════════════════════════════════════════════════
// LAPORAN KEUANGAN TAMBAHAN
// Arus Kas, Laba Rugi Multi-Bulan, Perubahan Modal
// ════════════════════════════════════════════════════════════════════

// ════════════════════════════════════════════════════════════════════
// 1. ARUS KAS
// ════════════════════════════════════════════════════════════════════

fun buildArusKasHtml(
    data: ArusKasData,
    periodeLabel: String,
    companyName: String = "",
    companyAddress: String = "",
    companyPhone: String = ""
): String {
    val sb = StringBuilder()
    // trimIndent strips the shared indentation and the leading blank line; the raw string ends
    // inside the info div, so periodeLabel, appended directly, becomes its text before the closing
    // tag.
    sb.append("""
        <!DOCTYPE html><html><head><meta charset="UTF-8"/>
        <style>
        @page{size:Legal portrait;margin:5mm;}
        *{box-sizing:border-box;}
        body{font-family:'Segoe UI',Arial,sans-serif;font-size:9pt;margin:0;padding:0;color:#222;background:#e0e0e0;}
        .paper{background:white;max-width:100%;width:216mm;margin:4px auto;padding:2mm 4mm;box-shadow:0 2px 12px rgba(0,0,0,0.15);border-radius:2px;}
        .header{text-align:center;margin-bottom:4px;padding-bottom:2px;border-bottom:2px solid #1a237e;}
        .header h1{font-size:14pt;font-weight:bold;margin:0;color:#1a237e;}
        .header .info{font-size:8pt;color:#555;margin-top:2px;}
        .section-header{font-size:11pt;font-weight:bold;color:#1a237e;margin:8px 0 2px 4px;}
        .item-row{padding:2px 8px;font-size:9pt;}
        .item-total{font-weight:bold;padding:4px 8px;border-top:1px solid #bbb;font-size:9pt;text-align:right;}
        .summary-row{font-weight:bold;padding:4px 8px;border-top:2px solid #1a237e;background:#e8eaf6;font-size:9pt;text-align:right;}
        @media print{body{background:white;padding:0;}.paper{box-shadow:none;border-radius:0;margin:0;padding:5mm;width:auto;}}
        </style></head><body><div class="paper">
        <div class="header"><h1>ARUS KAS</h1>
        <div class="info">""".trimIndent() + periodeLabel + "</div>")
    // The company name is written before the header div is closed on the next line, so it sits
    // inside the centered header under the period label; a blank or whitespace-only name adds
    // nothing.
    if (companyName.isNotBlank()) sb.append("<div class=\"info\">${companyName.esc()}</div>")
    sb.append("</div>")

    // Sections always appear in the order operating, investing, financing; a category with no
    // items produces no heading at all.
    sb.renderKategori("ARUS KAS DARI AKTIVITAS OPERASI", data.operasi)
    sb.renderKategori("ARUS KAS DARI AKTIVITAS INVESTASI", data.investasi)
    sb.renderKategori("ARUS KAS DARI AKTIVITAS PENDANAAN", data.pendanaan)

    // These three totals come straight from the data and are printed even when every category is
    // empty.
    sb.append("""<div class="summary-row">Kenaikan/Penurunan Kas Bersih: ${data.kenaikanBersih.nf2()}</div>""")
    sb.append("""<div class="summary-row">Kas Awal Periode: ${data.kasAwal.nf2()}</div>""")
    sb.append("""<div class="summary-row" style="border-top:3px double #1a237e;">Kas Akhir Periode: ${data.kasAkhir.nf2()}</div>""")
    sb.append("</div></body></html>")
    return sb.toString()
}

/**
 * Writes one heading, then one row per item with the name on the left and the formatted amount
 * floated right. An item with jumlah -250000.0 gets the red inline colour on the whole row, while
 * 0.0 and positive values keep the default text colour.
 */
private fun StringBuilder.renderKategori(title: String, items: List<ArusKasItem>) {
    if (items.isEmpty()) return
    append("<div class=\"section-header\">$title</div>")
    items.forEach { item ->
        val valueColor = if (item.jumlah < 0) " style=\"color:#c0392b;\"" else ""
        append("<div class=\"item-row\"$valueColor>${item.nama.esc()}<span style=\"float:right;\">${item.jumlah.nf2()}</span></div>")
    }
}

// ════════════════════════════════════════════════════════════════════
// 2. LABA RUGI MULTI-BULAN
// ════════════════════════════════════════════════════════════════════

fun buildLabaRugiMultiBulanHtml(
    data: LabaRugiMultiBulanData,
    tahun: Int,
    companyName: String = "",
    companyAddress: String = "",
    companyPhone: String = ""
): String {
    val months = listOf("Jan","Feb","Mar","Apr","Mei","Jun","Jul","Agu","Sep","Okt","Nov","Des")
    // An empty activeMonths list falls back to all twelve months, so the table never has zero
    // month columns.
    val activeMonths = data.activeMonths.ifEmpty { (1..12).toList() }
    // The two extra columns hold the account name and the YTD total; with three active months
    // colCount is 5 and every column gets 100.0/5 = 20.0% of the fixed-layout width.
    val colCount = activeMonths.size + 2

    val sb = StringBuilder()
    sb.append("""
        <!DOCTYPE html><html><head><meta charset="UTF-8"/>
        <style>
        @page{size:Landscape;margin:4mm;}
        *{box-sizing:border-box;}
        body{font-family:'Segoe UI',Arial,sans-serif;font-size:7pt;margin:0;padding:0;color:#222;background:#e0e0e0;}
        .paper{background:white;max-width:100%;width:420mm;margin:4px auto;padding:2mm 3mm;box-shadow:0 2px 12px rgba(0,0,0,0.15);border-radius:2px;}
        .header{text-align:center;margin-bottom:3px;padding-bottom:2px;border-bottom:2px solid #1a237e;}
        .header h1{font-size:12pt;font-weight:bold;margin:0;color:#1a237e;}
        .header .info{font-size:7pt;color:#555;margin-top:1px;}
        table{width:100%;table-layout:fixed;border-collapse:collapse;margin-bottom:2px;}
        th,td{border:1px solid #bbb;padding:1px 2px;font-size:7pt;}
        th{background:#e8eaf6;font-weight:bold;color:#1a237e;text-align:center;}
        .section-header td{font-weight:bold;color:#1a237e;background:#e8eaf6;font-size:8pt;text-align:left;border-top:2px solid #1a237e;}
        .total-row td{font-weight:bold;background:#e8eaf6;color:#1a237e;}
        .laba-row td{font-weight:bold;color:#1e8449;background:#d5f5e3;}
        .rugi-row td{font-weight:bold;color:#c0392b;background:#f5b7b1;}
        .right{text-align:right;}
        @media print{body{background:white;padding:0;}.paper{box-shadow:none;border-radius:0;margin:0;padding:3mm;width:auto;}}
        </style></head><body><div class="paper">
        <div class="header"><h1>LABA RUGI MULTI-BULAN</h1>
        <div class="info">Tahun """.trimIndent() + tahun + "</div>")
    if (companyName.isNotBlank()) sb.append("<div class=\"info\">${companyName.esc()}</div>")
    sb.append("</div>")

    sb.append("<table style=\"width:100%;table-layout:fixed;\"><thead><tr>")
    sb.append("<th style=\"width:${100.0/(colCount)}%;\">Akun</th>")
    // Month numbers are 1-based indexes into the months list; a value outside 1..12, such as 13,
    // gets the label "Bln13" instead of throwing.
    activeMonths.forEach { m ->
        sb.append("<th style=\"width:${100.0/(colCount)}%;\">${months.getOrElse(m-1){ "Bln$m" }}</th>")
    }
    sb.append("<th style=\"width:${100.0/(colCount)}%;\">YTD</th>")
    sb.append("</tr></thead><tbody>")

    // Empty sections are skipped here because renderMultiBulanSection writes its heading row
    // without checking the list.
    if (data.pendapatanItems.isNotEmpty()) sb.renderMultiBulanSection("PENDAPATAN", data.pendapatanItems, activeMonths)
    if (data.biayaItems.isNotEmpty()) sb.renderMultiBulanSection("BIAYA", data.biayaItems, activeMonths)

    // Laba bersih row
    val labaRowClass = if (data.labaBersihYtd >= 0) "laba-row" else "rugi-row"
    // The colour of the whole net-profit row follows only the YTD sign: labaBersihYtd of -500.0
    // selects rugi-row even if some months are positive, and exactly 0.0 counts as profit.
    sb.append("<tr class=\"$labaRowClass\"><td>LABA BERSIH</td>")
    // A month missing from labaBersihPerBulan is printed as a formatted 0.0, unlike section rows,
    // which leave zero cells blank.
    activeMonths.forEach { m ->
        val v = data.labaBersihPerBulan[m] ?: 0.0
        sb.append("<td class=\"right\">${v.nf2()}</td>")
    }
    sb.append("<td class=\"right\">${data.labaBersihYtd.nf2()}</td>")
    sb.append("</tr>")

    sb.append("</tbody></table></div></body></html>")
    return sb.toString()
}

/**
 * Every row written here must have the same cell count as the header row, one name cell plus one
 * per active month plus YTD, or the columns shift under the fixed table layout.
 */
private fun StringBuilder.renderMultiBulanSection(sectionTitle: String, items: List<MultiBulanItem>, activeMonths: List<Int>) {
    append("<tr class=\"section-header\"><td>${sectionTitle}</td>")
    // One empty cell per month column plus the YTD column
    activeMonths.forEach { append("<td></td>") }
    append("<td></td></tr>")
    // isTotal is checked before isHeader, so an item flagged as both gets the total-row class and
    // not the bold header style.
    items.forEach { item ->
        val rowClass = if (item.isTotal) " class=\"total-row\"" else if (item.isHeader) " style=\"font-weight:bold;font-size:8pt;\"" else ""
        append("<tr$rowClass>")
        append("<td>${item.namaAkun.esc()}</td>")
        // Missing months and exact zeros both render as empty cells, so a month with no activity
        // stays blank; the YTD cell follows the same rule.
        activeMonths.forEach { month ->
            val v = item.perBulan[month] ?: 0.0
            append("<td class=\"right\">${if (v != 0.0) v.nf2() else ""}</td>")
        }
        append("<td class=\"right\">${if (item.totalYtd != 0.0) item.totalYtd.nf2() else ""}</td>")
        append("</tr>")
    }
}

// ════════════════════════════════════════════════════════════════════
// 3. LAPORAN PERUBAHAN MODAL
// ════════════════════════════════════════════════════════════════════

fun buildPerubahanModalHtml(
    data: PerubahanModalData,
    periodeLabel: String,
    companyName: String = "",
    companyAddress: String = "",
    companyPhone: String = ""
): String {
    val sb = StringBuilder()
    sb.append("""
        <!DOCTYPE html><html><head><meta charset="UTF-8"/>
        <style>
        @page{size:Legal portrait;margin:5mm;}
        *{box-sizing:border-box;}
        body{font-family:'Segoe UI',Arial,sans-serif;font-size:10pt;margin:0;padding:0;color:#222;background:#e0e0e0;}
        .paper{background:white;max-width:100%;width:216mm;margin:4px auto;padding:3mm 5mm;box-shadow:0 2px 12px rgba(0,0,0,0.15);border-radius:2px;}
        .header{text-align:center;margin-bottom:4px;padding-bottom:2px;border-bottom:2px solid #1a237e;}
        .header h1{font-size:14pt;font-weight:bold;margin:0;color:#1a237e;}
        .header .info{font-size:8pt;color:#555;margin-top:2px;}
        .item-row{padding:4px 8px;font-size:10pt;border-bottom:1px dashed #ddd;}
        .item-total{font-weight:bold;padding:6px 8px;font-size:10pt;border-top:2px solid #1a237e;background:#e8eaf6;}
        @media print{body{background:white;padding:0;}.paper{box-shadow:none;border-radius:0;margin:0;padding:5mm;width:auto;}}
        </style></head><body><div class="paper">
        <div class="header"><h1>LAPORAN PERUBAHAN MODAL</h1>
        <div class="info">""".trimIndent() + periodeLabel + "</div>")
    if (companyName.isNotBlank()) sb.append("<div class=\"info\">${companyName.esc()}</div>")
    sb.append("</div>")

    // Opening equity is always printed, even when both change lists are empty.
    sb.append("<div class=\"item-row\" style=\"border-top:2px solid #1a237e;\"><b>Modal Awal</b><span style=\"float:right;\">${data.modalAwal.nf2()}</span></div>")

    if (data.penambahan.isNotEmpty()) {
        sb.append("<div class=\"section-header\" style=\"margin-top:8px;\">PENAMBAHAN</div>")
        data.penambahan.forEach { item: PerubahanModalItemData ->
            sb.append("<div class=\"item-row\">${item.nama.esc()}<span style=\"float:right;\">${item.jumlah.nf2()}</span></div>")
        }
    }
    // Reductions keep the value of jumlah but show it wrapped in parentheses and coloured red to
    // mark it as a deduction.
    if (data.pengurangan.isNotEmpty()) {
        sb.append("<div class=\"section-header\" style=\"margin-top:8px;\">PENGURANGAN</div>")
        data.pengurangan.forEach { item: PerubahanModalItemData ->
            sb.append("<div class=\"item-row\" style=\"color:#c0392b;\">${item.nama.esc()}<span style=\"float:right;\">(${item.jumlah.nf2()})</span></div>")
        }
    }

    // Closing equity is taken from modalAkhir as supplied; nothing here checks it against opening
    // equity plus additions minus reductions.
    sb.append("<div class=\"item-total\">Modal Akhir<span style=\"float:right;\">${data.modalAkhir.nf2()}</span></div>")
    sb.append("</div></body></html>")
    return sb.toString()
}

// ── HELPERS ──────────────────────────────────────────────────────────────────

private fun Double.nf2() = formatReportNumber(this)
/**
 * Ampersand must be replaced first. Otherwise the entities added by the later replacements are
 * escaped again, so "<" would become "&amp;lt;" instead of "&lt;".
 */
private fun String.esc() = this.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;")
