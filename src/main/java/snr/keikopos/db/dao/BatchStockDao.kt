/*
 * Tracks stock batches per barang, batch number and lokasi, each with an expiry date tglExpired.
 * Per-barang and per-number reads put the earliest tglExpired first. The all-rows and changed-rows
 * queries include soft-deleted batches.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BatchStockEntity

@Dao
interface BatchStockDao {
    @Upsert
    suspend fun upsert(batch: BatchStockEntity)

    /**
     * In SQLite a null sorts before any value in ascending order, so batches with no tglExpired
     * come first.
     */
    @Query("SELECT * FROM BatchStock WHERE kodeBarang = :kodeBarang AND isDeleted = 0 ORDER BY tglExpired")
    suspend fun selectByBarang(kodeBarang: String): List<BatchStockEntity>

    /**
     * Includes soft-deleted batches.
     */
    @Query("SELECT * FROM BatchStock ORDER BY kodeBarang, tglExpired")
    suspend fun selectAllList(): List<BatchStockEntity>

    /**
     * Returns changes after a version, deleted batches included, in version order for sync.
     */
    @Query("SELECT * FROM BatchStock WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<BatchStockEntity>

    /** Batch aktif bernomor [noBatch] (yang kedaluwarsa paling dulu bila ada di beberapa lokasi). */
    @Query("SELECT * FROM BatchStock WHERE noBatch = :noBatch AND isDeleted = 0 ORDER BY tglExpired LIMIT 1")
    suspend fun selectByNoBatch(noBatch: String): BatchStockEntity?

    @Query("SELECT * FROM BatchStock WHERE kodeBarang = :kodeBarang AND noBatch = :noBatch AND lokasi = :lokasi AND isDeleted = 0 LIMIT 1")
    suspend fun selectByKodeBatchLokasi(kodeBarang: String, noBatch: String, lokasi: String): BatchStockEntity?
}
