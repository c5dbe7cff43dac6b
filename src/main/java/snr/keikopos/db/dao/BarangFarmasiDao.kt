/*
 * Keeps one pharmacy data row per barang code. Deletes are soft: they set isDeleted, clear
 * isSynced and raise rowVersion, so selectAfter hands the change on to sync.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangFarmasiEntity

@Dao
interface BarangFarmasiDao {
    @Upsert
    suspend fun upsert(farmasi: BarangFarmasiEntity)

    /**
     * Only an active row matches, so a soft-deleted row for the same kodeBarang reads as null.
     */
    @Query("SELECT * FROM BarangFarmasi WHERE kodeBarang = :kodeBarang AND isDeleted = 0 LIMIT 1")
    suspend fun selectByBarang(kodeBarang: String): BarangFarmasiEntity?

    /** Data farmasi aktif. */
    @Query("SELECT * FROM BarangFarmasi WHERE isDeleted = 0")
    suspend fun selectAll(): List<BarangFarmasiEntity>

    /**
     * Returns every row changed after the given version, deleted ones too, oldest change first, so
     * a sync can resume from the last version it saw.
     */
    @Query("SELECT * FROM BarangFarmasi WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<BarangFarmasiEntity>

    /** Hapus lunak data farmasi satu barang (form farmasi dikosongkan). */
    @Query("UPDATE BarangFarmasi SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE kodeBarang = :kodeBarang AND isDeleted = 0")
    suspend fun softDeleteByBarang(kodeBarang: String, rowVersion: Long)
}

/** Kosongkan data farmasi satu barang (hapus lunak, ikut sinkron). */
suspend fun BarangFarmasiDao.deleteByBarang(kodeBarang: String) =
    softDeleteByBarang(kodeBarang, System.currentTimeMillis())
