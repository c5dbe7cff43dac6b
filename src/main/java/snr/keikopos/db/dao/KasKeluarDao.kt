/*
 * Stores cash-out entries with soft delete. It offers a live stream of all rows plus a filtered
 * history list.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.KasKeluarEntity

@Dao
interface KasKeluarDao {
    @Upsert
    suspend fun upsert(kas: KasKeluarEntity)

    /**
     * Emits the whole table, deleted rows included, and emits again whenever kas_keluar changes.
     */
    @Query("SELECT * FROM kas_keluar ORDER BY tanggal DESC")
    fun getAll(): Flow<List<KasKeluarEntity>>

    @Query("SELECT * FROM kas_keluar WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): KasKeluarEntity?

    /** Aktif pada rentang [dari]..[sampai] yang no, akun atau keterangannya memuat [cari]. */
    @Query(
        "SELECT * FROM kas_keluar WHERE isDeleted = 0 AND tanggal BETWEEN :dari AND :sampai " +
            "AND (noTrx LIKE '%' || :cari || '%' OR kodeAkun LIKE '%' || :cari || '%' OR namaAkun LIKE '%' || :cari || '%' " +
            "OR keterangan LIKE '%' || :cari || '%') ORDER BY tanggal DESC"
    )
    /**
     * Both date bounds are inclusive and results run newest first. An empty cari matches rows
     * where any of the four searched columns is not null.
     */
    suspend fun selectRiwayat(dari: String, sampai: String, cari: String): List<KasKeluarEntity>

    @Query("UPDATE kas_keluar SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
