/*
 * Manages the users table with soft delete, change reads by rowVersion for sync, and lookups of
 * active users by userId or level.
 */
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

    @Query("SELECT * FROM users WHERE userId = :userId AND isDeleted = 0 LIMIT 1")
    suspend fun selectByUserId(userId: String): UserEntity?

    @Query("SELECT COUNT(*) FROM users WHERE level = :level AND isDeleted = 0")
    suspend fun countByLevel(level: String): Int

    @Query("UPDATE users SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)

    /**
     * Removes every row, soft-deleted ones included, without touching rowVersion, so the removed
     * rows never show up in selectAfter.
     */
    @Query("DELETE FROM users")
    suspend fun deleteAll()
}
