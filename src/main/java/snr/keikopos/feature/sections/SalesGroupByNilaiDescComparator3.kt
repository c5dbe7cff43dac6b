/*
 * Orders SalesGroupRow values by nilai descending because b is compared with a, so 9 comes before
 * 2.
 */
package snr.keikopos.feature.sections

import snr.keikopos.feature.laporan.penjualan.SalesGroupRow

private class SalesGroupByNilaiDescComparator3 : Comparator<SalesGroupRow> {
    override fun compare(a: SalesGroupRow, b: SalesGroupRow): Int = compareValues(b.nilai, a.nilai)
}
