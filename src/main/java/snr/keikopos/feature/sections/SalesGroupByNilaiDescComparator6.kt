/*
 * Orders SalesGroupRow values by nilai descending by swapping the arguments, so the largest nilai
 * comes first.
 */
package snr.keikopos.feature.sections

import snr.keikopos.feature.laporan.penjualan.SalesGroupRow

private class SalesGroupByNilaiDescComparator6 : Comparator<SalesGroupRow> {
    override fun compare(a: SalesGroupRow, b: SalesGroupRow): Int = compareValues(b.nilai, a.nilai)
}
