package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ExpedisiEntity

@Dao
interface ExpedisiDao {
    @Upsert
    suspend fun upsert(expedisi: ExpedisiEntity)

    @Query("SELECT * FROM Expedisi WHERE isDeleted = 0 ORDER BY nama")
    suspend fun selectAllList(): List<ExpedisiEntity>
}
