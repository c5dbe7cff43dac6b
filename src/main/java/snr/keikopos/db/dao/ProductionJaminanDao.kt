/*
 * Room access to production_jaminan rows that belong to an SPK number.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ProductionJaminanEntity

@Dao
interface ProductionJaminanDao {
    @Upsert
    suspend fun upsert(item: ProductionJaminanEntity)

    /**
     * Has no isDeleted filter and returns rows in tgl order.
     */
    @Query("SELECT * FROM production_jaminan WHERE noSpk = :noSpk ORDER BY tgl")
    suspend fun selectByNoSpk(noSpk: String): List<ProductionJaminanEntity>
}
