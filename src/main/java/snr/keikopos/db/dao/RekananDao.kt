/*
 * Room access to rekanan: upsert, active rows by nama, and a soft delete.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.RekananEntity

@Dao
interface RekananDao {
    @Upsert
    suspend fun upsert(item: RekananEntity)

    @Query("SELECT * FROM rekanan WHERE isDeleted = 0 ORDER BY nama")
    suspend fun selectAllList(): List<RekananEntity>

    /**
     * The caller supplies rowVersion; isSynced resets to 0 so the delete gets synced.
     */
    @Query("UPDATE rekanan SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
