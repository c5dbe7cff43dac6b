/*
 * Builds the sales report as HTML from SalesSummaryData and returns the page produced by
 * buildReportHtml. It always writes a ten-row summary table of label and value pairs. The level
 * then decides which other tables are added: a BKP/Non-BKP table, then a per-item detail table.
 * All tables are joined into one string and passed as the page body, with the period as subtitle.
 */
package snr.keikopos.feature.laporan.penjualan

import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.feature.laporan.html_builder.buildReportHtml
import snr.keikopos.feature.laporan.html_builder.escHtml

fun buildSalesSummaryHtml(data: SalesSummaryData): String {
    val table = buildString {
        append("<table><thead><tr><th>Keterangan</th><th class=\"right\">Nilai</th></tr></thead><tbody>")
        // The count is printed with toString, while every other value goes through formatAmount.
        appendRow("Total Transaksi",           data.totalTransactions.toString())
        appendRow("Total Penjualan",           formatAmount(data.totalSales))
        appendRow("Total Diskon",              formatAmount(data.totalDiscount))
        appendRow("Total Charge",              formatAmount(data.totalCharge))
        appendRow("Penjualan Bersih",          formatAmount(data.netSales))
        appendRow("Total HPP",                 formatAmount(data.totalHpp))
        appendRow("Laba Kotor",                formatAmount(data.totalProfit))
        appendRow("Penjualan Tunai",           formatAmount(data.cashSales))
        appendRow("Penjualan Kartu",           formatAmount(data.cardSales))
        appendRow("Rata-rata per Transaksi",   formatAmount(data.avgTransaction))
        append("</tbody></table>")

        // This is an exact match, so only BKP_NON_BKP adds this table.
        if (data.level == SalesSummaryLevel.BKP_NON_BKP) {
            append("<table><thead><tr><th>Keterangan</th><th class=\"right\">Nilai</th></tr></thead><tbody>")
            appendRow("Penjualan BKP",     formatAmount(data.bkpSales))
            appendRow("Penjualan Non-BKP", formatAmount(data.nonBkpSales))
            append("</tbody></table>")
        }

        // Enum comparison uses declaration order, so WITH_DETAIL, MORE_DETAIL and BKP_NON_BKP all
        // pass. An empty item list skips the whole table, headers included.
        if (data.level >= SalesSummaryLevel.WITH_DETAIL && data.detailItems.isNotEmpty()) {
            // The header and each row read this same flag, so their column counts always match.
            val showHpp = data.level >= SalesSummaryLevel.MORE_DETAIL
            append("<table class=\"detail-table\"><thead><tr>")
            append("<th>No.Trx</th><th>Tgl</th><th>Barang</th>")
            append("<th class=\"right\">Qty</th><th class=\"right\">Harga</th><th class=\"right\">Disc</th><th class=\"right\">Subtotal</th>")
            if (showHpp) append("<th class=\"right\">HPP</th><th class=\"right\">Laba</th>")
            append("</tr></thead><tbody>")
            data.detailItems.forEach { d ->
                append("<tr>")
                // Text fields are escaped here; the numeric cells below are formatted but not
                // escaped.
                append("<td>${escHtml(d.noTrx)}</td><td>${escHtml(d.tanggal)}</td><td>${escHtml(d.namaBarang)}</td>")
                append("<td class=\"right\">${formatAmount(d.qty)}</td><td class=\"right\">${formatAmount(d.harga)}</td>")
                append("<td class=\"right\">${formatAmount(d.discount)}</td><td class=\"right\">${formatAmount(d.subTotal)}</td>")
                if (showHpp) {
                    append("<td class=\"right\">${formatAmount(d.hpp)}</td><td class=\"right\">${formatAmount(d.laba)}</td>")
                }
                append("</tr>")
            }
            append("</tbody></table>")
        }
    }

    return buildReportHtml(
        title      = "LAPORAN PENJUALAN",
        subtitle   = "Periode: ${data.fromDate} s/d ${data.toDate}",
        tableHtml  = table
    )
}

/**
 * Both the label and the already formatted value are HTML-escaped.
 */
private fun StringBuilder.appendRow(label: String, value: String) {
    append("<tr><td>${escHtml(label)}</td><td class=\"right\">${escHtml(value)}</td></tr>")
}

/**
 * Every amount goes through here, including qty.
 */
private fun formatAmount(v: Double) = formatReportNumber(v)
