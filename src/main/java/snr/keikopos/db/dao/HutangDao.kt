/*
 * Stores supplier debt payment rows, several of which can share one noTrx. It lists, searches,
 * counts and soft-deletes them by that number.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.HutangEntity

@Dao
interface HutangDao {
    @Upsert
    suspend fun upsertAll(baris: List<HutangEntity>)

    @Query("SELECT * FROM Hutang WHERE isDeleted = 0 ORDER BY tanggal DESC")
    fun getAll(): Flow<List<HutangEntity>>

    /** Baris pembayaran berlaku dalam rentang tanggal [dari]..[sampai] (awal tanggal, inklusif). */
    @Query(
        "SELECT * FROM Hutang WHERE isDeleted = 0 AND substr(tanggal, 1, 10) BETWEEN :dari AND :sampai " +
            "AND (:cari = '' OR noTrx LIKE '%' || :cari || '%' OR namaSupplier LIKE '%' || :cari || '%' OR noFaktur LIKE '%' || :cari || '%') " +
            "ORDER BY tanggal DESC, noTrx"
    )
    /**
     * Dates are compared on their first ten characters. An empty cari skips the text filter;
     * otherwise cari may appear anywhere in noTrx, namaSupplier or noFaktur.
     */
    suspend fun selectRiwayat(dari: String, sampai: String, cari: String): List<HutangEntity>

    @Query("SELECT * FROM Hutang WHERE noTrx = :noTrx AND isDeleted = 0")
    suspend fun selectByNoTrx(noTrx: String): List<HutangEntity>

    /**
     * Counts distinct numbers starting with awalan, deleted ones included. awalan is used as a
     * LIKE pattern, so % or _ inside it act as wildcards.
     */
    @Query("SELECT COUNT(DISTINCT noTrx) FROM Hutang WHERE noTrx LIKE :awalan || '%'")
    suspend fun hitungNoTrx(awalan: String): Int

    @Query("UPDATE Hutang SET isDeleted = 1, isSynced = 0, deletedAt = :now, rowVersion = :now WHERE noTrx = :noTrx")
    suspend fun softDeleteNoTrx(noTrx: String, now: Long)
}
