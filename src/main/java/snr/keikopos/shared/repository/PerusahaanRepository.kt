/*
 * Reads and saves the tenant's single company profile row through the DAO.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.PerusahaanEntity

/** Profil usaha tenant (satu baris). */
class PerusahaanRepository(private val db: KeikoDatabase) {
    suspend fun getPerusahaan(): PerusahaanEntity? = db.perusahaanDao().getPerusahaan()

    /**
     * The save stamps lastUpdated with the clock rather than a rowVersion, and marks the row
     * unsynced.
     */
    suspend fun savePerusahaan(perusahaan: PerusahaanEntity) =
        db.perusahaanDao().upsert(perusahaan.copy(lastUpdated = System.currentTimeMillis(), isSynced = 0))
}
