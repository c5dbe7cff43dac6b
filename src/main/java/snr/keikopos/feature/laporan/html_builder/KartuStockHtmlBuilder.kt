/*
 * Renders a stock card as HTML: a line with the item and its opening stock, then a table of stock
 * movements carrying a running balance. The fragment is handed to buildReportHtml in portrait
 * layout with interactive set.
 */
package snr.keikopos.feature.laporan.html_builder

import snr.keikopos.feature.laporan.generator.formatReportNumber

fun buildKartuStockHtml(
    title: String,
    subtitle: String,
    barangKode: String,
    barangNama: String,
    stokAwal: Double,
    rows: List<StockCardRow>,
    companyName: String = "",
    companyAddress: String = "",
    companyPhone: String = ""
): String {
    val tableHtml = buildString {
        append("<div style=\"margin-bottom:6px;font-size:9pt;\">")
        append("<b>Barang:</b> ${escHtml(barangKode)} - ${escHtml(barangNama)}")
        append(" &nbsp;|&nbsp; <b>Stok Awal:</b> ${formatReportNumber(stokAwal)}")
        append("</div>")

        append("<table style=\"table-layout:fixed;\"><thead><tr>")
        val headers = listOf(
            "Tanggal" to "12%",
            "No. Transaksi" to "14%",
            "Tipe" to "14%",
            "Varian" to "12%",
            "Masuk" to "10%",
            "Keluar" to "10%",
            "Stok" to "10%",
        )
        // With table-layout:fixed, these header cell widths set the column widths for the whole
        // table.
        headers.forEach { (label, w) -> append("<th style=\"width:$w;max-width:$w;\">$label</th>") }
        append("</tr></thead><tbody>")

        // The balance is updated before each row is written, so Stok shows the level after that
        // movement. For example, opening 10 with masuk 5 and keluar 2 shows 13.
        var running = stokAwal
        rows.forEach { row ->
            running += row.masuk - row.keluar
            append("<tr>")
            append("<td>${escHtml(row.tanggal)}</td>")
            append("<td>${escHtml(row.noTrx)}</td>")
            append("<td>${escHtml(row.tipe)}</td>")
            append("<td>${escHtml(row.varian)}</td>")
            // A zero quantity leaves the cell blank, so only the side that actually moved shows a
            // number.
            append("<td class=\"right\">${if (row.masuk != 0.0) formatReportNumber(row.masuk) else ""}</td>")
            append("<td class=\"right\">${if (row.keluar != 0.0) formatReportNumber(row.keluar) else ""}</td>")
            append("<td class=\"right\">${formatReportNumber(running)}</td>")
            append("</tr>")
        }
        append("</tbody></table>")
    }

    return buildReportHtml(title, subtitle, tableHtml, companyName, companyAddress, companyPhone, interactive = true, landscape = false)
}
