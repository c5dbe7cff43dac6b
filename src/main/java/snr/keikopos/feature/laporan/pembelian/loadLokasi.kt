/*
 * Queries DatabaseHelper.database directly through lokasiDao rather than through a
 * SumberDataLaporan argument.
 */
package snr.keikopos.feature.laporan.pembelian

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.LokasiEntity

suspend fun loadLokasi(): List<LokasiEntity> {
    return DatabaseHelper.database.lokasiDao().selectAllList()
}
