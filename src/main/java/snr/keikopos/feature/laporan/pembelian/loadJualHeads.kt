/*
 * Forwards dari and sampai to sumber.jualHeads and returns the JualHeadEntity list it gives, with
 * no further processing.
 */
package snr.keikopos.feature.laporan.pembelian

import snr.keikopos.db.entities.JualHeadEntity
import snr.keikopos.shared.laporan.SumberDataLaporan

suspend fun loadJualHeads(sumber: SumberDataLaporan, dari: String, sampai: String): List<JualHeadEntity> {
    return sumber.jualHeads(dari, sampai)
}
