/*
 * Orders SalesGroupRow values by nilai descending because b is compared with a, so 10 precedes 4.
 */
package snr.keikopos.feature.sections

import snr.keikopos.feature.laporan.penjualan.SalesGroupRow

private class SalesGroupByNilaiDescComparator5 : Comparator<SalesGroupRow> {
    override fun compare(a: SalesGroupRow, b: SalesGroupRow): Int = compareValues(b.nilai, a.nilai)
}
