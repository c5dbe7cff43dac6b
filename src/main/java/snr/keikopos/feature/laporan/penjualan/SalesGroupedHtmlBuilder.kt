/*
 * Turns grouped sales report data into a printable HTML page. The grouping mode picks the title,
 * the table header, which numeric fields fill each row and how the closing total row is built.
 * Rows are appended in the order of data.groups. Label cells pass through escHtml, while numbers
 * pass through formatReportNumber. The finished table goes to buildReportHtml with the date range
 * as subtitle and landscape layout.
 */
package snr.keikopos.feature.laporan.penjualan

import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.feature.laporan.html_builder.buildReportHtml
import snr.keikopos.feature.laporan.html_builder.escHtml

fun buildSalesGroupedHtml(data: SalesGroupReportData): String {
    // This when covers every SalesGroupBy value with no else branch, so a new enum value fails to
    // compile here, and in the three later whens, until each gets its own branch.
    val title = when (data.groupBy) {
        SalesGroupBy.BARANG -> "LAPORAN PENJUALAN GROUP BY BARANG"
        SalesGroupBy.NOTA -> "LAPORAN PENJUALAN GROUP BY NOTA"
        SalesGroupBy.CUSTOMER -> "LAPORAN PENJUALAN GROUP BY CUSTOMER"
        SalesGroupBy.CARA_BAYAR -> "LAPORAN PENJUALAN CARA BAYAR"
        SalesGroupBy.USER -> "LAPORAN PENJUALAN GROUP BY USER"
        SalesGroupBy.TOP_SALES -> "LAPORAN TOP SALES"
        SalesGroupBy.SALES_USERS -> "LAPORAN SALES PER USER"
        SalesGroupBy.SALES_STOCK -> "LAPORAN SALES & STOCK"
        SalesGroupBy.TIPE_CUSTOMER -> "LAPORAN PENJUALAN PER TIPE CUSTOMER"
    }

    val tableHtml = buildString {
        append("<table><thead><tr>")
        // Each header list must match, in length and order, the cells appended for the same mode
        // in the row loop and in the total row; BARANG and TOP_SALES share four columns, while
        // NOTA has two.
        val cols = when (data.groupBy) {
            SalesGroupBy.BARANG, SalesGroupBy.TOP_SALES -> listOf("Barang","Qty","Total","Laba")
            SalesGroupBy.NOTA -> listOf("No. Transaksi","Total")
            SalesGroupBy.CUSTOMER -> listOf("Customer","Transaksi","Total")
            SalesGroupBy.CARA_BAYAR -> listOf("Metode","Tunai","Non Tunai","Total")
            SalesGroupBy.USER, SalesGroupBy.SALES_USERS -> listOf("User","Transaksi","Total")
            SalesGroupBy.SALES_STOCK -> listOf("Barang","Stok","Penjualan","Sisa")
            SalesGroupBy.TIPE_CUSTOMER -> listOf("Tipe Customer","Transaksi","Total")
        }
        cols.forEach { append("<th>${escHtml(it)}</th>") }
        append("</tr></thead><tbody>")

        // One table row is written per group in the given order; an empty list yields a table with
        // only the header and the total row, whose summed cells come out as zero.
        data.groups.forEach { r ->
            append("<tr>")
            when (data.groupBy) {
                SalesGroupBy.BARANG, SalesGroupBy.TOP_SALES -> {
                    append("<td>${escHtml(r.label)}</td>")
                    append("<td class=\"right\">${formatAmount(r.qty)}</td>")
                    append("<td class=\"right\">${formatAmount(r.nilai)}</td>")
                    append("<td class=\"right\">${formatAmount(r.profit)}</td>")
                }
                SalesGroupBy.NOTA -> {
                    append("<td>${escHtml(r.label)}</td>")
                    append("<td class=\"right\">${formatAmount(r.nilai)}</td>")
                }
                SalesGroupBy.CUSTOMER, SalesGroupBy.USER, SalesGroupBy.SALES_USERS, SalesGroupBy.TIPE_CUSTOMER -> {
                    append("<td>${escHtml(r.label)}</td>")
                    // count is an integer and is widened to Double only so it goes through the
                    // same number formatter as the amounts.
                    append("<td class=\"right\">${formatAmount(r.count.toDouble())}</td>")
                    append("<td class=\"right\">${formatAmount(r.nilai)}</td>")
                }
                SalesGroupBy.CARA_BAYAR -> {
                    append("<td>${escHtml(r.label)}</td>")
                    append("<td class=\"right\">${formatAmount(r.tunai)}</td>")
                    append("<td class=\"right\">${formatAmount(r.nonTunai)}</td>")
                    append("<td class=\"right\">${formatAmount(r.nilai)}</td>")
                }
                // In this mode qty, nilai and count fill the Stok, Penjualan and Sisa columns in
                // that order.
                SalesGroupBy.SALES_STOCK -> {
                    append("<td>${escHtml(r.label)}</td>")
                    append("<td class=\"right\">${formatAmount(r.qty)}</td>")
                    append("<td class=\"right\">${formatAmount(r.nilai)}</td>")
                    append("<td class=\"right\">${formatAmount(r.count.toDouble())}</td>")
                }
            }
            append("</tr>")
        }

        // Total row
        append("<tr class=\"total-row\">")
        // The qty, profit, tunai, nonTunai and count totals are summed here from the rows, so qty
        // values 2.0 and 3.5 give 5.5. The value column in every branch shows data.grandTotal as
        // supplied rather than a sum of nilai.
        when (data.groupBy) {
            SalesGroupBy.BARANG, SalesGroupBy.TOP_SALES -> {
                append("<td>TOTAL</td>")
                append("<td class=\"right\">${formatAmount(data.groups.sumOf { it.qty })}</td>")
                append("<td class=\"right\">${formatAmount(data.grandTotal)}</td>")
                append("<td class=\"right\">${formatAmount(data.groups.sumOf { it.profit })}</td>")
            }
            SalesGroupBy.NOTA -> {
                append("<td>TOTAL</td>")
                append("<td class=\"right\">${formatAmount(data.grandTotal)}</td>")
            }
            SalesGroupBy.CUSTOMER, SalesGroupBy.USER, SalesGroupBy.SALES_USERS, SalesGroupBy.TIPE_CUSTOMER -> {
                append("<td>TOTAL</td>")
                append("<td class=\"right\">${formatAmount(data.groups.sumOf { it.count }.toDouble())}</td>")
                append("<td class=\"right\">${formatAmount(data.grandTotal)}</td>")
            }
            SalesGroupBy.CARA_BAYAR -> {
                append("<td>TOTAL</td>")
                append("<td class=\"right\">${formatAmount(data.groups.sumOf { it.tunai })}</td>")
                append("<td class=\"right\">${formatAmount(data.groups.sumOf { it.nonTunai })}</td>")
                append("<td class=\"right\">${formatAmount(data.grandTotal)}</td>")
            }
            SalesGroupBy.SALES_STOCK -> {
                append("<td>TOTAL</td>")
                append("<td class=\"right\">${formatAmount(data.groups.sumOf { it.qty })}</td>")
                append("<td class=\"right\">${formatAmount(data.grandTotal)}</td>")
                append("<td class=\"right\">${formatAmount(data.groups.sumOf { it.count }.toDouble())}</td>")
            }
        }
        append("</tr>")
        append("</tbody></table>")
    }

    // The subtitle inserts fromDate and toDate through their plain string form, with no escaping
    // or date formatting in this function.
    return buildReportHtml(
        title = title,
        subtitle = "Periode: ${data.fromDate} s/d ${data.toDate}",
        tableHtml = tableHtml,
        landscape = true,
    )
}

/**
 * This is the single place where this report formats numbers, so changing it alters every numeric
 * cell and every total in the table.
 */
private fun formatAmount(v: Double): String = formatReportNumber(v)
