/*
 * Passes dari and sampai straight to sumber.jualDetailsPeriode and returns its JualDetailEntity
 * list with no filtering or sorting.
 */
package snr.keikopos.feature.laporan.pembelian

import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.shared.laporan.SumberDataLaporan

suspend fun loadJualDetailsPeriode(
    sumber: SumberDataLaporan,
    dari: String,
    sampai: String
): List<JualDetailEntity> = sumber.jualDetailsPeriode(dari, sampai)
