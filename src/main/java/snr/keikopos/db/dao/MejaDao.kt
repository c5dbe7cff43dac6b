/*
 * Room access to the Meja table: upsert, active tables ordered by nomor, a status change and a
 * soft delete.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.MejaEntity

@Dao
interface MejaDao {
    @Upsert
    suspend fun upsert(meja: MejaEntity)

    @Query("SELECT * FROM Meja WHERE isDeleted = 0 ORDER BY nomor")
    suspend fun selectAll(): List<MejaEntity>

    /**
     * Clears isSynced but leaves rowVersion unchanged, unlike softDelete.
     */
    @Query("UPDATE Meja SET status = :status, isSynced = 0 WHERE id = :id")
    suspend fun updateStatus(id: String, status: String)

    /**
     * If rowVersion is omitted, it defaults to the current epoch milliseconds.
     */
    @Query("UPDATE Meja SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long = System.currentTimeMillis())
}
