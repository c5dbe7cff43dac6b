/*
 * Returns sumber.beliHeads for the dari to sampai range unchanged; it makes the same call as
 * loadBeliHeadsNota.
 */
package snr.keikopos.feature.laporan.pembelian

import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.shared.laporan.SumberDataLaporan

suspend fun loadBeliHeadsSupplier(
    sumber: SumberDataLaporan,
    dari: String,
    sampai: String
): List<BeliHeadEntity> = sumber.beliHeads(dari, sampai)
