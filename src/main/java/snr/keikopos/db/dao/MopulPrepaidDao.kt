/*
 * Room access to the MopulPrepaid table: upsert and reads, all newest first or one noTrx oldest
 * first.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.MopulPrepaidEntity

@Dao
interface MopulPrepaidDao {
    @Upsert
    suspend fun upsert(row: MopulPrepaidEntity)

    @Query("SELECT * FROM MopulPrepaid ORDER BY tanggal DESC")
    suspend fun selectAll(): List<MopulPrepaidEntity>

    /**
     * One noTrx can own several rows, so the result is a list.
     */
    @Query("SELECT * FROM MopulPrepaid WHERE noTrx = :noTrx ORDER BY tanggal")
    suspend fun selectByNoTrx(noTrx: String): List<MopulPrepaidEntity>
}
