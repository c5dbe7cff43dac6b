/*
 * Stores cash-in entries with soft delete. It offers a live stream of all rows plus a filtered
 * history list.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.KasMasukEntity

@Dao
interface KasMasukDao {
    @Upsert
    suspend fun upsert(kas: KasMasukEntity)

    /**
     * Emits the whole table, deleted rows included, and emits again whenever kas_masuk changes.
     */
    @Query("SELECT * FROM kas_masuk ORDER BY tanggal DESC")
    fun getAll(): Flow<List<KasMasukEntity>>

    @Query("SELECT * FROM kas_masuk WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): KasMasukEntity?

    /** Aktif pada rentang [dari]..[sampai] yang no, akun atau keterangannya memuat [cari]. */
    @Query(
        "SELECT * FROM kas_masuk WHERE isDeleted = 0 AND tanggal BETWEEN :dari AND :sampai " +
            "AND (noTrx LIKE '%' || :cari || '%' OR kodeAkun LIKE '%' || :cari || '%' OR namaAkun LIKE '%' || :cari || '%' " +
            "OR keterangan LIKE '%' || :cari || '%') ORDER BY tanggal DESC"
    )
    /**
     * Both date bounds are inclusive and results run newest first. An empty cari matches rows
     * where any of the four searched columns is not null.
     */
    suspend fun selectRiwayat(dari: String, sampai: String, cari: String): List<KasMasukEntity>

    @Query("UPDATE kas_masuk SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
