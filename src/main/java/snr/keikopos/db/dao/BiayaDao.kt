/*
 * Writes biaya rows in one of two ways: upsert by primary key, or a soft delete that clears
 * isSynced and takes a new rowVersion.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BiayaEntity

@Dao
interface BiayaDao {
    @Upsert
    suspend fun upsert(biaya: BiayaEntity)

    @Query("UPDATE biaya SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
