/*
 * Stores variants of a barang, identified by id and optionally by barcode, each with its own
 * stock. Stock changes and deletes are single UPDATE statements that clear isSynced and stamp the
 * caller's version, so selectAfter returns them to sync.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangVarianEntity

@Dao
interface BarangVarianDao {
    @Upsert
    suspend fun upsert(varian: BarangVarianEntity)

    /** Varian aktif satu barang. */
    @Query("SELECT * FROM BarangVarian WHERE kodeBarang = :kodeBarang AND isDeleted = 0 ORDER BY nilai1, nilai2")
    suspend fun selectByBarang(kodeBarang: String): List<BarangVarianEntity>

    /**
     * Also matches soft-deleted variants.
     */
    @Query("SELECT * FROM BarangVarian WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): BarangVarianEntity?

    @Query("SELECT * FROM BarangVarian ORDER BY kodeBarang")
    suspend fun selectAllList(): List<BarangVarianEntity>

    @Query("SELECT * FROM BarangVarian WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<BarangVarianEntity>

    /**
     * Replaces stok with newStok outright instead of adding to it, so the caller must compute the
     * new total. The value now becomes the rowVersion.
     */
    @Query("UPDATE BarangVarian SET stok = :newStok, isSynced = 0, rowVersion = :now WHERE id = :id")
    suspend fun updateStok(id: String, newStok: Double, now: Long)

    @Query("UPDATE BarangVarian SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)

    /** Varian aktif dengan [barcode]; null bila tidak ada. */
    @Query("SELECT * FROM BarangVarian WHERE barcode = :barcode AND isDeleted = 0 LIMIT 1")
    suspend fun selectByBarcode(barcode: String): BarangVarianEntity?
}
