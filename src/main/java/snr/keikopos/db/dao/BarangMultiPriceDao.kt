/*
 * Holds quantity-tier prices per barang, looked up by barang code or barcode. Soft deletes bump
 * rowVersion and clear isSynced, so selectAfter picks them up.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangMultiPriceEntity

@Dao
interface BarangMultiPriceDao {
    @Upsert
    suspend fun upsert(harga: BarangMultiPriceEntity)

    /**
     * Returns active tiers by qty ascending, smallest threshold first.
     */
    @Query("SELECT * FROM BarangMultiPrice WHERE kode = :kode AND isDeleted = 0 ORDER BY qty")
    suspend fun selectByBarang(kode: String): List<BarangMultiPriceEntity>

    /**
     * One barcode can return several tiers, hence the list.
     */
    @Query("SELECT * FROM BarangMultiPrice WHERE barcode = :barcode AND isDeleted = 0")
    suspend fun selectByBarcode(barcode: String): List<BarangMultiPriceEntity>

    @Query("SELECT * FROM BarangMultiPrice WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<BarangMultiPriceEntity>

    @Query("UPDATE BarangMultiPrice SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
