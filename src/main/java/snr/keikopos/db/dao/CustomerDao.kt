/*
 * Stores customers keyed by id with a business code kode. The list and the lookup by kode skip
 * soft-deleted rows, while selectById and kodeTerakhir see them too.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.CustomerEntity

@Dao
interface CustomerDao {
    /**
     * Inserts the row or, when its primary key exists, replaces it.
     */
    @Upsert
    suspend fun upsert(customer: CustomerEntity)

    @Query("SELECT * FROM Customer WHERE isDeleted = 0 ORDER BY nama")
    suspend fun selectAllList(): List<CustomerEntity>

    /**
     * A soft-deleted customer with this kode reads as null.
     */
    @Query("SELECT * FROM Customer WHERE kode = :kode AND isDeleted = 0 LIMIT 1")
    suspend fun selectByKode(kode: String): CustomerEntity?

    @Query("SELECT * FROM Customer WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): CustomerEntity?

    /** Kode terbesar berawalan [awalan] (termasuk yang terhapus), untuk kode otomatis. */
    @Query("SELECT kode FROM Customer WHERE kode LIKE :awalan || '%' ORDER BY LENGTH(kode) DESC, kode DESC LIMIT 1")
    suspend fun kodeTerakhir(awalan: String): String?

    @Query("UPDATE Customer SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
