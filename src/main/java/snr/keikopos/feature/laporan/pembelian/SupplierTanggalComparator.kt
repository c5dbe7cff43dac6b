/*
 * Orders BeliHeadEntity records by tanggal, ascending, using compareValues; it compares exactly as
 * NotaTanggalComparator does.
 */
package snr.keikopos.feature.laporan.pembelian

import kotlin.comparisons.compareValues

import snr.keikopos.db.entities.BeliHeadEntity

class SupplierTanggalComparator : Comparator<BeliHeadEntity> {

    override fun compare(a: BeliHeadEntity, b: BeliHeadEntity) = compareValues(a.tanggal, b.tanggal)
}
