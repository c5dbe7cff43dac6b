/*
 * Orders SalesGroupRow values by nilai descending because b is compared with a, so 7 comes before
 * 1.
 */
package snr.keikopos.feature.sections

import snr.keikopos.feature.laporan.penjualan.SalesGroupRow

private class SalesGroupByNilaiDescComparator7 : Comparator<SalesGroupRow> {
    override fun compare(a: SalesGroupRow, b: SalesGroupRow): Int = compareValues(b.nilai, a.nilai)
}
