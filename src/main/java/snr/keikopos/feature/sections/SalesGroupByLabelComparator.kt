/*
 * Orders SalesGroupRow values by label ascending; if label is nullable, compareValues puts nulls
 * first.
 */
package snr.keikopos.feature.sections

import snr.keikopos.feature.laporan.penjualan.SalesGroupRow

private class SalesGroupByLabelComparator : Comparator<SalesGroupRow> {
    override fun compare(a: SalesGroupRow, b: SalesGroupRow): Int = compareValues(a.label, b.label)
}
