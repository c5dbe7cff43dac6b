package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.AkunCategoryEntity

@Dao
interface AkunCategoryDao {
    @Query("SELECT * FROM akun_category ORDER BY id")
    fun getAllCategories(): Flow<List<AkunCategoryEntity>>

    /** Sisipkan yang belum ada; id yang sudah ada dibiarkan (untuk seeder). */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIfMissing(categories: List<AkunCategoryEntity>)
}
