package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.UserEntity

@Dao
interface UserDao {
    @Upsert
    suspend fun upsert(user: UserEntity)

    /** Baris yang berubah sesudah [rowVersion] (termasuk yang terhapus), untuk sinkronisasi. */
    @Query("SELECT * FROM users WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<UserEntity>

    @Query("SELECT * FROM users WHERE isDeleted = 0 ORDER BY userName")
    suspend fun getActiveUsers(): List<UserEntity>

    @Query("DELETE FROM users")
    suspend fun deleteAll()
}
