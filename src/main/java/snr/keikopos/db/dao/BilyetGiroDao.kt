/*
 * Stores bilyet giro records. Changes here stamp lastUpdate rather than rowVersion, and both
 * updates clear isSynced.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BilyetGiroEntity

@Dao
interface BilyetGiroDao {
    @Upsert
    suspend fun upsert(giro: BilyetGiroEntity)

    /** Yang tidak terhapus, jatuh tempo terdekat dulu. */
    @Query("SELECT * FROM bilyet_giro WHERE isDeleted = 0 ORDER BY jatuhTempo, noBg")
    suspend fun selectAllList(): List<BilyetGiroEntity>

    /**
     * Writes the status text as given; now is the caller's timestamp for lastUpdate.
     */
    @Query("UPDATE bilyet_giro SET status = :status, isSynced = 0, lastUpdate = :now WHERE id = :id")
    suspend fun updateStatus(id: String, status: String, now: Long)

    @Query("UPDATE bilyet_giro SET isDeleted = 1, isSynced = 0, lastUpdate = :now WHERE id = :id")
    suspend fun softDelete(id: String, now: Long)
}
