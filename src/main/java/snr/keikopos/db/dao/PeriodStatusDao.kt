/*
 * Room access to period_status, one row per bulan/tahun pair, which records whether the period is
 * closed.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.PeriodStatusEntity

@Dao
interface PeriodStatusDao {
    @Upsert
    suspend fun upsert(status: PeriodStatusEntity)

    /**
     * Returns null when no status has been stored for that month.
     */
    @Query("SELECT * FROM period_status WHERE bulan = :bulan AND tahun = :tahun LIMIT 1")
    suspend fun select(bulan: Int, tahun: Int): PeriodStatusEntity?

    @Query("SELECT * FROM period_status ORDER BY tahun DESC, bulan DESC")
    fun getAll(): Flow<List<PeriodStatusEntity>>

    /**
     * Gives the latest closed period, sorted by tahun first, then bulan; returns null if no period
     * is closed.
     */
    @Query("SELECT * FROM period_status WHERE isClosed = 1 ORDER BY tahun DESC, bulan DESC LIMIT 1")
    suspend fun lastClosed(): PeriodStatusEntity?
}
