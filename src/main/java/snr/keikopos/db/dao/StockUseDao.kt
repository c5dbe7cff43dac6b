/*
 * Writes stock use documents; the head and its detail lines are upserted by separate calls.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Upsert
import snr.keikopos.db.entities.StockUseEntity
import snr.keikopos.db.entities.StockUseHeadEntity

@Dao
interface StockUseDao {
    @Upsert
    suspend fun upsertHead(head: StockUseHeadEntity)

    @Upsert
    suspend fun upsertDetails(details: List<StockUseEntity>)
}
