/*
 * Room access to production_overhead_cost rows for an SPK.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ProductionOverheadCostEntity

@Dao
interface ProductionOverheadCostDao {
    @Upsert
    suspend fun upsert(item: ProductionOverheadCostEntity)

    /**
     * Returns only non-deleted costs of that SPK.
     */
    @Query("SELECT * FROM production_overhead_cost WHERE noSpk = :noSpk AND isDeleted = 0")
    suspend fun selectByNoSpk(noSpk: String): List<ProductionOverheadCostEntity>

    /**
     * Returns every row, deleted ones included, with no set order.
     */
    @Query("SELECT * FROM production_overhead_cost")
    suspend fun selectAllList(): List<ProductionOverheadCostEntity>
}
