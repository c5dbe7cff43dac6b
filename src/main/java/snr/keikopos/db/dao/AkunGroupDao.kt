package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.AkunGroupEntity

@Dao
interface AkunGroupDao {
    @Query("SELECT * FROM akun_group ORDER BY id")
    fun getAllGroups(): Flow<List<AkunGroupEntity>>

    /** Sisipkan yang belum ada; id yang sudah ada dibiarkan (untuk seeder). */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIfMissing(groups: List<AkunGroupEntity>)
}
