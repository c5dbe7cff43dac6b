package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.EDCEntity

@Dao
interface EDCDao {
    @Upsert
    suspend fun upsert(edc: EDCEntity)

    @Query("UPDATE edc SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
