/*
 * Orders BeliHeadEntity records by tanggal, ascending, using compareValues, which places a null
 * first.
 */
package snr.keikopos.feature.laporan.pembelian

import kotlin.comparisons.compareValues

import snr.keikopos.db.entities.BeliHeadEntity

class NotaTanggalComparator : Comparator<BeliHeadEntity> {

    override fun compare(a: BeliHeadEntity, b: BeliHeadEntity) = compareValues(a.tanggal, b.tanggal)
}
