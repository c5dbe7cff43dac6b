/*
 * Stores employees and lists the active ones by name.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.KaryawanEntity

@Dao
interface KaryawanDao {
    @Upsert
    suspend fun upsert(karyawan: KaryawanEntity)

    @Query("SELECT * FROM Karyawan WHERE isDeleted = 0 ORDER BY nama")
    suspend fun selectAll(): List<KaryawanEntity>

    /**
     * This table uses synced and dirty flags rather than isSynced, so a delete sets synced to 0
     * and dirty to 1.
     */
    @Query("UPDATE Karyawan SET isDeleted = 1, synced = 0, dirty = 1, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
