/*
 * Queries per-location stock rows, variant totals and the location master. It also builds a stock
 * movement ledger from the purchase, sale, return, opname, transfer and production tables. Stock
 * rows are soft deleted and carry rowVersion and isSynced. The upsert here stores them as given,
 * so callers set the new rowVersion and isSynced themselves. countVarian, sumStokVarian and
 * lokasiPertama feed the reconciliation of parent stock with variant stock, and
 * selectVarianDiscrepancy lists the items where the two differ.
 */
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

    /**
     * Returns rows whose rowVersion is strictly above the given value, deleted rows included, in
     * ascending order. The last row's rowVersion can then be passed in as the next starting point.
     */
    @Query("SELECT * FROM Stock WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<StockEntity>

    @Query("SELECT COUNT(*) FROM BarangVarian WHERE kodeBarang = :kode AND isDeleted = 0")
    suspend fun countVarian(kode: String): Int

    /**
     * IFNULL turns the empty sum into 0 when the item has no active variants, so the result is
     * never null.
     */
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
    /**
     * Groups active variants by item and compares their stock sum with the sum of the item's
     * active stock rows over all locations. For example, rows of 5 and 3 against variants of 4 and
     * 3 give 8 versus 7, so the item is listed. Differences up to 0.0001 are ignored, and items
     * without active variants never appear. nama is null when no active Barang row matches.
     */
    suspend fun selectVarianDiscrepancy(): List<StockVarianDiscrepancy>

    /** Hapus lunak semua baris stok satu lokasi; mengembalikan jumlah baris yang ditandai. */
    @Query("UPDATE Stock SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE lokasi = :lokasi AND isDeleted = 0")
    suspend fun softDeleteByLokasi(lokasi: String, rowVersion: Long): Int

    @Query("SELECT COUNT(*) FROM Stock WHERE lokasi = :lokasi AND isDeleted = 0")
    suspend fun countByLokasi(lokasi: String): Int

    /**
     * Mutasi stok bertanggal di [dari, sampai] ('yyyy-MM-dd'; '' tanpa batas bawah) dari pembelian,
     * penjualan, retur, opname, transfer dan produksi; [kode] dan [lokasi] kosong berarti semua.
     * Jumlah dalam satuan dasar (qty x konversi).
     */
    @Query(
        """SELECT * FROM (
        SELECT h.tanggal AS tanggal, h.noTrx AS noTrx, 'Pembelian' AS tipe, d.kodeBarang AS kodeBarang,
            IFNULL(d.qty, 0) * IFNULL(d.konversi, 1) AS masuk, 0.0 AS keluar
            FROM BeliDetail d JOIN BeliHead h ON h.noTrx = d.noTrx WHERE h.isDeleted = 0 AND d.isDeleted = 0
            AND (:lokasi = '' OR IFNULL(d.lokasi, h.lokasi) = :lokasi)
        UNION ALL SELECT h.tanggal, h.noTrx, 'Penjualan', d.kodeBarang, 0.0, IFNULL(d.qty, 0) * IFNULL(d.konversi, 1)
            FROM JualDetail d JOIN JualHead h ON h.noTrx = d.noTrx WHERE h.isDeleted = 0 AND d.isDeleted = 0
            AND (:lokasi = '' OR IFNULL(d.lokasi, h.lokasi) = :lokasi)
        UNION ALL SELECT h.tanggal, h.noTrx, 'Retur Jual', d.kodeBarang, IFNULL(d.qty, 0) * IFNULL(d.konversi, 1), 0.0
            FROM ReturJual d JOIN ReturJualHead h ON h.noTrx = d.noTrx WHERE h.isDeleted = 0 AND d.isDeleted = 0
            AND (:lokasi = '' OR IFNULL(d.lokasi, h.lokasi) = :lokasi)
        UNION ALL SELECT h.tanggal, h.noTrx, 'Retur Beli', d.kodeBarang, 0.0, IFNULL(d.qty, 0) * IFNULL(d.konversi, 1)
            FROM ReturBeli d JOIN ReturBeliHead h ON h.noTrx = d.noTrx WHERE h.isDeleted = 0 AND d.isDeleted = 0
            AND (:lokasi = '' OR IFNULL(d.lokasi, h.lokasi) = :lokasi)
        UNION ALL SELECT o.tanggal, o.noTrx, 'Opname', o.kodeBarang, MAX(IFNULL(o.selisih, 0), 0), MAX(-IFNULL(o.selisih, 0), 0)
            FROM StockOpname o WHERE o.isDeleted = 0 AND (:lokasi = '' OR o.lokasi = :lokasi)
        UNION ALL SELECT h.tanggal, h.noTrx, 'Transfer Masuk', d.kodeBarang, d.qty * d.konversi, 0.0
            FROM TransferStockDetail d JOIN TransferStockHead h ON h.noTrx = d.noTrx WHERE h.isDeleted = 0 AND d.isDeleted = 0
            AND (:lokasi = '' OR h.lokasiTujuan = :lokasi)
        UNION ALL SELECT h.tanggal, h.noTrx, 'Transfer Keluar', d.kodeBarang, 0.0, d.qty * d.konversi
            FROM TransferStockDetail d JOIN TransferStockHead h ON h.noTrx = d.noTrx WHERE h.isDeleted = 0 AND d.isDeleted = 0
            AND (:lokasi = '' OR h.lokasiAsal = :lokasi)
        UNION ALL SELECT m.tanggal, m.noSpk, 'Produksi Bahan', m.kodeBahan, 0.0, m.qty
            FROM production_material_use m WHERE m.isDeleted = 0 AND (:lokasi = '' OR m.lokasi = :lokasi)
        UNION ALL SELECT r.tanggal, r.noSpk, 'Produksi Hasil', r.kodeProduk, r.qty, 0.0
            FROM production_result r JOIN production_order o ON o.noSpk = r.noSpk WHERE r.isDeleted = 0
            AND (:lokasi = '' OR o.lokasi = :lokasi)
        ) WHERE tanggal IS NOT NULL AND substr(tanggal, 1, 10) >= :dari AND substr(tanggal, 1, 10) <= :sampai
        AND (:kode = '' OR kodeBarang = :kode) ORDER BY tanggal, noTrx"""
    )
    /**
     * Dates are compared as text on their first 10 characters, so rows later on the day given as
     * sampai still count. Opname turns selisih into a one-sided movement: +3 becomes masuk 3 and
     * −2 becomes keluar 2. A transfer yields both an incoming and an outgoing row. With every
     * location selected, both rows appear and cancel out; with one location, only the matching
     * side shows. A line's location falls back to its head's location, and produced goods take the
     * location of their production order. Rows with a null tanggal are dropped.
     */
    suspend fun mutasiStok(dari: String, sampai: String, kode: String, lokasi: String): List<BarisMutasiStok>
}
