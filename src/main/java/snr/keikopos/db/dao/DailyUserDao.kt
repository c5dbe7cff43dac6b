/*
 * Stores per-day user records. selectTanggal returns the active ones for one tanggal, matched by
 * exact text and ordered by userId.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.DailyUserEntity

@Dao
interface DailyUserDao {
    @Upsert
    suspend fun upsert(dailyUser: DailyUserEntity)

    @Query("SELECT * FROM daily_user WHERE isDeleted = 0 AND tanggal = :tanggal ORDER BY userId")
    suspend fun selectTanggal(tanggal: String): List<DailyUserEntity>
}
