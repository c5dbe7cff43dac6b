/*
 * Room access to production_plan rows for an SPK.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ProductionPlanEntity

@Dao
interface ProductionPlanDao {
    @Upsert
    suspend fun upsert(item: ProductionPlanEntity)

    /**
     * Returns non-deleted plan rows in no particular order.
     */
    @Query("SELECT * FROM production_plan WHERE noSpk = :noSpk AND isDeleted = 0")
    suspend fun selectByNoSpk(noSpk: String): List<ProductionPlanEntity>
}
