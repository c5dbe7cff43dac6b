/*
 * Room access to the Mekanik table: upsert and a read of non-deleted rows sorted by nama.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.MekanikEntity

@Dao
interface MekanikDao {
    @Upsert
    suspend fun upsert(mekanik: MekanikEntity)

    @Query("SELECT * FROM Mekanik WHERE isDeleted = 0 ORDER BY nama")
    suspend fun selectAll(): List<MekanikEntity>
}
