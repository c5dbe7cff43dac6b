/*
 * Room access to ResepDetail, the lines of a recipe.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ResepDetailEntity

@Dao
interface ResepDetailDao {
    @Upsert
    suspend fun upsertBaris(details: List<ResepDetailEntity>)

    /**
     * Stamps a version on every line before the batch write.
     */
    suspend fun upsert(details: List<ResepDetailEntity>) {
        // Reads the clock once, so every line in the batch is compared against the same now.
        val now = System.currentTimeMillis()
        // Each line gets the larger of now and its old rowVersion plus 1, and isSynced = 0.
        upsertBaris(details.map { it.copy(rowVersion = maxOf(now, it.rowVersion + 1), isSynced = 0) })
    }

    @Query("SELECT * FROM ResepDetail WHERE noResep = :noResep AND isDeleted = 0 ORDER BY urutan")
    suspend fun selectByNoResep(noResep: String): List<ResepDetailEntity>
}
