package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.VBarangEntity

@Dao
interface BarangDao {
    @Upsert
    suspend fun upsert(barang: BarangEntity)

    /** Barang aktif dengan [kode] ini (kode unik di antara baris yang belum dihapus). */
    @Query("SELECT * FROM Barang WHERE kode = :kode AND isDeleted = 0 LIMIT 1")
    suspend fun selectByKode(kode: String): BarangEntity?

    @Query("SELECT * FROM Barang WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): BarangEntity?

    @Query("SELECT * FROM Barang WHERE isDeleted = 0 ORDER BY nama")
    suspend fun selectAllList(): List<BarangEntity>

    @Query("SELECT COUNT(*) FROM Barang WHERE isDeleted = 0")
    suspend fun count(): Long

    @Query("SELECT * FROM Barang WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<BarangEntity>

    /** Semua baris v_Barang (barang x lokasi stok), termasuk barang yang terhapus. */
    @Query("SELECT * FROM v_Barang ORDER BY nama")
    suspend fun selectAllVBarang(): List<VBarangEntity>

    /** Baris v_Barang barang aktif, dengan pencarian kode/nama (LIKE) bila [cari] tidak kosong. */
    @Query(
        """SELECT * FROM v_Barang WHERE isDeleted = 0
        AND (:cari = '' OR kode LIKE '%' || :cari || '%' OR nama LIKE '%' || :cari || '%')
        ORDER BY nama LIMIT :limit OFFSET :offset"""
    )
    suspend fun searchVBarang(cari: String, limit: Int, offset: Int): List<VBarangEntity>

    @Query(
        """SELECT COUNT(*) FROM v_Barang WHERE isDeleted = 0
        AND (:cari = '' OR kode LIKE '%' || :cari || '%' OR nama LIKE '%' || :cari || '%')"""
    )
    suspend fun countVBarang(cari: String): Int

    @Query("UPDATE Barang SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)

    /** Baris v_Barang barang aktif [kode]: satu per lokasi stok (lokasi null bila belum ada stok). */
    @Query("SELECT * FROM v_Barang WHERE kode = :kode AND isDeleted = 0 ORDER BY lokasi")
    suspend fun selectVBarangByKode(kode: String): List<VBarangEntity>
}
