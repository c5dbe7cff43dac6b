/*
 * Stores operating expense entries. getAll is a Flow of every row, soft-deleted ones included,
 * newest tanggal first, while selectRiwayat returns only active rows.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.BiayaOperasionalEntity

@Dao
interface BiayaOperasionalDao {
    @Upsert
    suspend fun upsert(biaya: BiayaOperasionalEntity)

    @Query("SELECT * FROM biaya_operasional ORDER BY tanggal DESC")
    fun getAll(): Flow<List<BiayaOperasionalEntity>>

    @Query("SELECT * FROM biaya_operasional WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): BiayaOperasionalEntity?

    /** Aktif pada rentang [dari]..[sampai] yang no, biaya atau keterangannya memuat [cari]. */
    @Query(
        "SELECT * FROM biaya_operasional WHERE isDeleted = 0 AND tanggal BETWEEN :dari AND :sampai " +
            "AND (noTrx LIKE '%' || :cari || '%' OR kodeBiaya LIKE '%' || :cari || '%' OR namaBiaya LIKE '%' || :cari || '%' " +
            "OR keterangan LIKE '%' || :cari || '%') ORDER BY tanggal DESC"
    )
    /**
     * BETWEEN is inclusive and compares text. Each of the four columns is wrapped in %, so an
     * empty cari matches every row where at least one of them is not null.
     */
    suspend fun selectRiwayat(dari: String, sampai: String, cari: String): List<BiayaOperasionalEntity>

    @Query("UPDATE biaya_operasional SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
