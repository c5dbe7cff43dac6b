/*
 * Returns sumber.beliHeads for the dari to sampai range unchanged; it makes the same call as
 * loadBeliHeadsSupplier.
 */
package snr.keikopos.feature.laporan.pembelian

import snr.keikopos.db.entities.BeliHeadEntity
import snr.keikopos.shared.laporan.SumberDataLaporan

suspend fun loadBeliHeadsNota(
    sumber: SumberDataLaporan,
    dari: String,
    sampai: String
): List<BeliHeadEntity> = sumber.beliHeads(dari, sampai)
