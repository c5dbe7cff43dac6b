/*
 * Tracks individual units of a barang, each with its own barcode, purchase nota number, delivery
 * order and status. Writes go through upsert or the two UPDATE queries. Both updates clear
 * isSynced, but only softDelete also sets a new rowVersion; updateStatus leaves rowVersion as it
 * was. Some lookups skip soft-deleted units and others keep them, so check each query's filter
 * before reusing it.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangUnitEntity

@Dao
interface BarangUnitDao {
    @Upsert
    suspend fun upsert(unit: BarangUnitEntity)

    /** Unit aktif satu barang. */
    @Query("SELECT * FROM BarangUnit WHERE kodeBarang = :kodeBarang AND isDeleted = 0 ORDER BY barcode")
    suspend fun selectByBarang(kodeBarang: String): List<BarangUnitEntity>

    /** Semua unit dengan [barcode] ini, termasuk yang terhapus (tombstone). */
    @Query("SELECT * FROM BarangUnit WHERE barcode = :barcode")
    suspend fun selectByBarcodeIncludeDeleted(barcode: String): List<BarangUnitEntity>

    /**
     * Returns only active units bought on nota noTrx. selectByNoTrxBeliAndKode below also returns
     * deleted ones.
     */
    @Query("SELECT * FROM BarangUnit WHERE noTrxBeli = :noTrx AND isDeleted = 0")
    suspend fun selectByNoTrxBeli(noTrx: String): List<BarangUnitEntity>

    @Query("SELECT * FROM BarangUnit ORDER BY kodeBarang, barcode")
    suspend fun selectAllList(): List<BarangUnitEntity>

    /**
     * Returns units changed after the given version, deleted ones included, in version order for
     * sync.
     */
    @Query("SELECT * FROM BarangUnit WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<BarangUnitEntity>

    @Query("UPDATE BarangUnit SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)

    /**
     * Looks a unit up by id whether or not it is deleted.
     */
    @Query("SELECT * FROM BarangUnit WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): BarangUnitEntity?

    /** Unit aktif dengan [barcode]; null bila tidak ada. */
    @Query("SELECT * FROM BarangUnit WHERE barcode = :barcode AND isDeleted = 0 LIMIT 1")
    suspend fun selectByBarcode(barcode: String): BarangUnitEntity?

    @Query("UPDATE BarangUnit SET status = :status, isSynced = 0 WHERE id = :id")
    suspend fun updateStatus(id: String, status: String)

    /** Unit barang [kodeBarang] dari nota pembelian [noTrx]. */
    @Query("SELECT * FROM BarangUnit WHERE noTrxBeli = :noTrx AND kodeBarang = :kodeBarang")
    suspend fun selectByNoTrxBeliAndKode(noTrx: String, kodeBarang: String): List<BarangUnitEntity>

    /** Unit yang datang dengan delivery order [noDo]. */
    @Query("SELECT * FROM BarangUnit WHERE noDo = :noDo")
    suspend fun selectByNoDo(noDo: String): List<BarangUnitEntity>

    /** Unit berstatus [status] (termasuk yang terhapus). */
    @Query("SELECT * FROM BarangUnit WHERE status = :status ORDER BY kodeBarang, barcode")
    suspend fun selectByStatus(status: String): List<BarangUnitEntity>
}
