/*
 * Room access to production_material_use, the material lines of an SPK.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ProductionMaterialUseEntity

@Dao
interface ProductionMaterialUseDao {
    @Upsert
    suspend fun upsert(item: ProductionMaterialUseEntity)

    /**
     * Returns active lines in idx order.
     */
    @Query("SELECT * FROM production_material_use WHERE noSpk = :noSpk AND isDeleted = 0 ORDER BY idx")
    suspend fun selectByNoSpk(noSpk: String): List<ProductionMaterialUseEntity>

    /**
     * Looks up by id with no isDeleted filter, so deleted lines are found too.
     */
    @Query("SELECT * FROM production_material_use WHERE id = :id")
    suspend fun selectById(id: String): ProductionMaterialUseEntity?
}
