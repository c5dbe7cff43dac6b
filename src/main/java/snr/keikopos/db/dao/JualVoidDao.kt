package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.JualVoidEntity

@Dao
interface JualVoidDao {
    @Upsert
    suspend fun upsert(row: JualVoidEntity)

    @Query("SELECT * FROM JualVoid WHERE noBukti = :noBukti ORDER BY createdAt")
    suspend fun selectByNoBukti(noBukti: String): List<JualVoidEntity>
}
