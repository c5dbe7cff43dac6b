/*
 * Room access to production_result rows for an SPK.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ProductionResultEntity

@Dao
interface ProductionResultDao {
    @Upsert
    suspend fun upsert(item: ProductionResultEntity)

    /**
     * Returns non-deleted results in tanggal order.
     */
    @Query("SELECT * FROM production_result WHERE noSpk = :noSpk AND isDeleted = 0 ORDER BY tanggal")
    suspend fun selectByNoSpk(noSpk: String): List<ProductionResultEntity>
}
