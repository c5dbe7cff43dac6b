/*
 * Stores recipe lines that link a product code kodeProduk to ingredient codes kodeBahan. Both
 * reads return only lines that are not soft-deleted.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BillOfMaterialsEntity

@Dao
interface BillOfMaterialsDao {
    @Upsert
    suspend fun upsert(item: BillOfMaterialsEntity)

    /** Bahan aktif resep produk [kodeProduk]. */
    @Query("SELECT * FROM bill_of_materials WHERE kodeProduk = :kodeProduk AND isDeleted = 0 ORDER BY kodeBahan")
    suspend fun selectByProduk(kodeProduk: String): List<BillOfMaterialsEntity>

    /**
     * Returns active lines of all products, in no set order.
     */
    @Query("SELECT * FROM bill_of_materials WHERE isDeleted = 0")
    suspend fun selectAllList(): List<BillOfMaterialsEntity>
}
