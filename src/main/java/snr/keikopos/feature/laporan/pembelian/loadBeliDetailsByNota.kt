/*
 * Gathers each header's noTrx, keeping order and duplicates, then passes them to
 * sumber.beliDetails in one call and returns its list.
 */
package snr.keikopos.feature.laporan.pembelian

import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.shared.laporan.SumberDataLaporan

suspend fun loadBeliDetailsByNota(
    sumber: SumberDataLaporan,
    heads: List<BeliHeadEntity>
): List<BeliDetailEntity> {
    val ids = heads.map { it.noTrx }
    return sumber.beliDetails(ids)
}
