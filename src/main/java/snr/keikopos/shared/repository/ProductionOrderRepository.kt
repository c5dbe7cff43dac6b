/*
 * Passes production orders (SPK) to and from the DAO; only the save changes the entity.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.ProductionOrderEntity

/** SPK di DB tenant; tiap simpan menaikkan rowVersion dan menandai belum tersinkron. */
class ProductionOrderRepository(private val db: KeikoDatabase) {
    /**
     * If the stored rowVersion is 9000 and the clock reads 8000, the new version is 9001, so it
     * never goes down.
     */
    suspend fun save(spk: ProductionOrderEntity) = db.productionOrderDao().upsert(
        spk.copy(rowVersion = maxOf(System.currentTimeMillis(), spk.rowVersion + 1), isSynced = 0)
    )

    suspend fun getAll(): List<ProductionOrderEntity> = db.productionOrderDao().selectAllList()

    suspend fun getByNoSpk(noSpk: String): ProductionOrderEntity? = db.productionOrderDao().selectByNoSpk(noSpk)
}
