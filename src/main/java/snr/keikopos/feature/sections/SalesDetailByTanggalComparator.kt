/*
 * Orders SalesDetailItem values by tanggal ascending; if tanggal is nullable, compareValues puts
 * nulls first.
 */
package snr.keikopos.feature.sections

import snr.keikopos.feature.laporan.penjualan.SalesDetailItem

private class SalesDetailByTanggalComparator : Comparator<SalesDetailItem> {
    override fun compare(a: SalesDetailItem, b: SalesDetailItem): Int = compareValues(a.tanggal, b.tanggal)
}
