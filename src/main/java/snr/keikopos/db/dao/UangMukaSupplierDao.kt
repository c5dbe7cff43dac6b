/*
 * Keeps supplier down payments, with a live Flow of all rows and updates for soft delete and for
 * use by a purchase.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.UangMukaSupplierEntity

@Dao
interface UangMukaSupplierDao {
    @Upsert
    suspend fun upsert(uangMuka: UangMukaSupplierEntity)

    /**
     * Emits a new list whenever the table changes, and the list includes deleted rows.
     */
    @Query("SELECT * FROM uang_muka_supplier ORDER BY tanggal DESC")
    fun getAll(): Flow<List<UangMukaSupplierEntity>>

    /** Yang tidak terhapus, terbaru dulu. */
    @Query("SELECT * FROM uang_muka_supplier WHERE isDeleted = 0 ORDER BY tanggal DESC")
    suspend fun selectAllList(): List<UangMukaSupplierEntity>

    @Query("SELECT * FROM uang_muka_supplier WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): UangMukaSupplierEntity?

    @Query("UPDATE uang_muka_supplier SET isDeleted = 1, isSynced = 0, updatedAt = :now WHERE id = :id")
    suspend fun softDelete(id: String, now: Long)

    /** Pemakaian oleh pembelian [refId]. */
    @Query(
        "UPDATE uang_muka_supplier SET sudahDigunakan = :sudahDigunakan, sisa = :sisa, refId = :refId, lunas = :isLunas, " +
            "isSynced = 0, updatedAt = :now WHERE id = :id"
    )
    /**
     * Stores the used amount, remainder and lunas flag exactly as passed; nothing is derived here,
     * and a null refId clears the link.
     */
    suspend fun updatePenggunaan(id: String, sudahDigunakan: Double, sisa: Double, refId: String?, isLunas: Boolean, now: Long)
}
