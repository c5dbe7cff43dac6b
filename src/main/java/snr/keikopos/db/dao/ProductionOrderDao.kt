/*
 * Room access to production_order, keyed by noSpk.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ProductionOrderEntity

@Dao
interface ProductionOrderDao {
    @Upsert
    suspend fun upsert(item: ProductionOrderEntity)

    /**
     * Looks up regardless of isDeleted.
     */
    @Query("SELECT * FROM production_order WHERE noSpk = :noSpk LIMIT 1")
    suspend fun selectByNoSpk(noSpk: String): ProductionOrderEntity?

    @Query("SELECT * FROM production_order WHERE isDeleted = 0 ORDER BY noSpk DESC")
    suspend fun selectAllList(): List<ProductionOrderEntity>
}
