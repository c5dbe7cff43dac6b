/*
 * Orders SalesGroupRow values by qty descending by swapping the arguments, so qty 4 precedes 2.
 */
package snr.keikopos.feature.sections

import snr.keikopos.feature.laporan.penjualan.SalesGroupRow

private class SalesGroupByQtyDescComparator : Comparator<SalesGroupRow> {
    override fun compare(a: SalesGroupRow, b: SalesGroupRow): Int = compareValues(b.qty, a.qty)
}
