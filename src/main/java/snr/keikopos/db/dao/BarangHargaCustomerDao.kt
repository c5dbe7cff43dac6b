/*
 * Stores per-customer prices of barang. None of these queries filter isDeleted, so callers also
 * get soft-deleted rows.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangHargaCustomerEntity

@Dao
interface BarangHargaCustomerDao {
    @Upsert
    suspend fun upsert(harga: BarangHargaCustomerEntity)

    /**
     * Batch form: each list item is inserted or updated by its primary key.
     */
    @Upsert
    suspend fun upsert(harga: List<BarangHargaCustomerEntity>)

    /** Semua baris harga satu barang, termasuk yang terhapus. */
    @Query("SELECT * FROM BarangHargaCustomer WHERE kodeBarang = :kodeBarang")
    suspend fun selectByBarang(kodeBarang: String): List<BarangHargaCustomerEntity>

    @Query("SELECT * FROM BarangHargaCustomer ORDER BY kodeBarang")
    suspend fun selectAll(): List<BarangHargaCustomerEntity>

    /**
     * Returns rows changed after a version, oldest first, for sync.
     */
    @Query("SELECT * FROM BarangHargaCustomer WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<BarangHargaCustomerEntity>
}
