package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BilyetGiroEntity

@Dao
interface BilyetGiroDao {
    @Upsert
    suspend fun upsert(giro: BilyetGiroEntity)

    @Query("SELECT * FROM BilyetGiro WHERE refId = :refId AND isDeleted = 0")
    suspend fun selectByRefId(refId: String): List<BilyetGiroEntity>
}
