/*
 * Maintains the supplier master with soft delete and lookups by kode or id. It also finds the last
 * kode used for a prefix. That query sorts by length before text, so SUP10 ranks above SUP9, and
 * it counts deleted suppliers too.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.SupplierEntity

@Dao
interface SupplierDao {
    @Upsert
    suspend fun upsert(supplier: SupplierEntity)

    @Query("SELECT * FROM Supplier WHERE isDeleted = 0 ORDER BY nama")
    suspend fun selectAllList(): List<SupplierEntity>

    /** Semua supplier, termasuk yang dihapus. */
    @Query("SELECT * FROM Supplier ORDER BY nama")
    suspend fun getAll(): List<SupplierEntity>

    @Query("SELECT * FROM Supplier WHERE kode = :kode AND isDeleted = 0 LIMIT 1")
    suspend fun selectByKode(kode: String): SupplierEntity?

    @Query("SELECT * FROM Supplier WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): SupplierEntity?

    /** Kode terbesar berawalan [awalan] (termasuk yang terhapus), untuk kode otomatis. */
    @Query("SELECT kode FROM Supplier WHERE kode LIKE :awalan || '%' ORDER BY LENGTH(kode) DESC, kode DESC LIMIT 1")
    suspend fun kodeTerakhir(awalan: String): String?

    @Query("UPDATE Supplier SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
