/*
 * Saves EDC entries with a row version strictly above the previous one, and soft-deletes an entry
 * by id, stamping it with the current time.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.EDCModel
import snr.keikopos.models.toEntity

/** Daftar EDC di DB tenant. */
class EDCRepository(private val db: KeikoDatabase) {
    suspend fun saveEDC(edc: EDCModel) =
        db.edcDao().upsert(edc.copy(rowVersion = maxOf(System.currentTimeMillis(), edc.rowVersion + 1)).toEntity())

    suspend fun deleteEDC(id: String) = db.edcDao().softDelete(id, System.currentTimeMillis())
}
