/*
 * Orders SalesGroupRow values by nilai descending, because b is compared with a, so 5 sorts before
 * 3.
 */
package snr.keikopos.feature.sections

import snr.keikopos.feature.laporan.penjualan.SalesGroupRow

private class SalesGroupByNilaiDescComparator1 : Comparator<SalesGroupRow> {
    override fun compare(a: SalesGroupRow, b: SalesGroupRow): Int = compareValues(b.nilai, a.nilai)
}
