/*
 * Orders SalesGroupRow values by profit descending because b is compared with a, so 8 precedes 6.
 */
package snr.keikopos.feature.sections

import snr.keikopos.feature.laporan.penjualan.SalesGroupRow

private class SalesGroupByProfitDescComparator : Comparator<SalesGroupRow> {
    override fun compare(a: SalesGroupRow, b: SalesGroupRow): Int = compareValues(b.profit, a.profit)
}
