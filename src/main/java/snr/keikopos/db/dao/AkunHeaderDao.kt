/*
 * Reads and writes akun_header rows. getAllHeaders is a Flow that emits again whenever the table
 * changes, and deleteById removes a row for good instead of marking it.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.AkunHeaderEntity

@Dao
interface AkunHeaderDao {
    /**
     * Inserts the row or, when its id already exists, updates it.
     */
    @Upsert
    suspend fun upsert(header: AkunHeaderEntity)

    @Query("SELECT * FROM akun_header ORDER BY id")
    fun getAllHeaders(): Flow<List<AkunHeaderEntity>>

    @Query("DELETE FROM akun_header WHERE id = :id")
    suspend fun deleteById(id: Int)

    /** Sisipkan yang belum ada; id yang sudah ada dibiarkan (untuk seeder). */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIfMissing(headers: List<AkunHeaderEntity>)
}
