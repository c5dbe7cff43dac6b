/*
 * Room access to production_payment rows for an SPK.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ProductionPaymentEntity

@Dao
interface ProductionPaymentDao {
    @Upsert
    suspend fun upsert(item: ProductionPaymentEntity)

    /**
     * Returns payments oldest first, with no isDeleted filter.
     */
    @Query("SELECT * FROM production_payment WHERE noSpk = :noSpk ORDER BY tanggal")
    suspend fun selectByNoSpk(noSpk: String): List<ProductionPaymentEntity>

    /**
     * Returns every payment row with no set order.
     */
    @Query("SELECT * FROM production_payment")
    suspend fun selectAllList(): List<ProductionPaymentEntity>
}
