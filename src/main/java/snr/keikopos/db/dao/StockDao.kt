package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.StockEntity

/** Barang yang stok induknya (jumlah semua lokasi) tidak sama dengan jumlah stok variannya. */
data class StockVarianDiscrepancy(
    val kode: String,
    val nama: String?,
    val stokInduk: Double,
    val stokVarian: Double,
)

@Dao
interface StockDao {
    @Upsert
    suspend fun upsert(stock: StockEntity)

    /** Baris stok aktif satu barang, satu per lokasi. */
    @Query("SELECT * FROM Stock WHERE kode = :kode AND isDeleted = 0 ORDER BY lokasi")
    suspend fun selectByKode(kode: String): List<StockEntity>

    @Query("SELECT * FROM Stock WHERE kode = :kode AND lokasi = :lokasi AND isDeleted = 0 LIMIT 1")
    suspend fun selectByKodeLokasi(kode: String, lokasi: String): StockEntity?

    /** Semua baris stok termasuk yang terhapus; pemanggil menyaring `isDeleted` sendiri. */
    @Query("SELECT * FROM Stock ORDER BY kode, lokasi")
    suspend fun selectAllList(): List<StockEntity>

    @Query("SELECT * FROM Stock WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<StockEntity>

    @Query("SELECT COUNT(*) FROM BarangVarian WHERE kodeBarang = :kode AND isDeleted = 0")
    suspend fun countVarian(kode: String): Int

    @Query("SELECT IFNULL(SUM(stok), 0) FROM BarangVarian WHERE kodeBarang = :kode AND isDeleted = 0")
    suspend fun sumStokVarian(kode: String): Double

    /** Kode lokasi aktif pertama (urut kode); null bila master lokasi kosong. */
    @Query("SELECT kode FROM lokasi WHERE isDeleted = 0 ORDER BY kode LIMIT 1")
    suspend fun lokasiPertama(): String?

    @Query(
        """SELECT v.kodeBarang AS kode, b.nama AS nama,
        IFNULL((SELECT SUM(s.stok) FROM Stock s WHERE s.kode = v.kodeBarang AND s.isDeleted = 0), 0) AS stokInduk,
        SUM(v.stok) AS stokVarian
        FROM BarangVarian v LEFT JOIN Barang b ON b.kode = v.kodeBarang AND b.isDeleted = 0
        WHERE v.isDeleted = 0 GROUP BY v.kodeBarang HAVING ABS(stokInduk - stokVarian) > 0.0001
        ORDER BY v.kodeBarang"""
    )
    suspend fun selectVarianDiscrepancy(): List<StockVarianDiscrepancy>

    /** Hapus lunak semua baris stok satu lokasi; mengembalikan jumlah baris yang ditandai. */
    @Query("UPDATE Stock SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE lokasi = :lokasi AND isDeleted = 0")
    suspend fun softDeleteByLokasi(lokasi: String, rowVersion: Long): Int

    @Query("SELECT COUNT(*) FROM Stock WHERE lokasi = :lokasi AND isDeleted = 0")
    suspend fun countByLokasi(lokasi: String): Int
}
