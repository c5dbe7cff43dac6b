/*
 * Stores stock opname rows and finds them for duplicate checks, paged history and period lists.
 * The tanggal bounds are compared as text and include both ends.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.StockOpnameEntity

@Dao
interface StockOpnameDao {
    @Upsert
    suspend fun upsert(opname: StockOpnameEntity)

    @Query("SELECT * FROM StockOpname WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): StockOpnameEntity?

    /** Opname aktif lain (bukan [kecualiId]) barang [kode] di [lokasi] dengan tanggal di [dari, sampai]. */
    @Query(
        """SELECT * FROM StockOpname WHERE kodeBarang = :kode AND lokasi = :lokasi AND isDeleted = 0
        AND tanggal >= :dari AND tanggal <= :sampai AND id <> :kecualiId ORDER BY tanggal DESC"""
    )
    /**
     * kecualiId leaves out the opname being edited, so saving it again does not count it against
     * itself.
     */
    suspend fun selectHariSama(kode: String, lokasi: String, dari: String, sampai: String, kecualiId: String): List<StockOpnameEntity>

    /** Satu halaman riwayat: aktif, atau termasuk yang terhapus bila [semua] 1; pola LIKE [pola]. */
    @Query(
        """SELECT * FROM StockOpname WHERE (:semua = 1 OR isDeleted = 0)
        AND tanggal >= :dari AND tanggal <= :sampai
        AND (:pola = '' OR noTrx LIKE :pola OR IFNULL(kodeBarang, '') LIKE :pola OR IFNULL(namaBarang, '') LIKE :pola
             OR IFNULL(keterangan, '') LIKE :pola)
        ORDER BY tanggal DESC, noTrx DESC LIMIT :limit OFFSET :offset"""
    )
    /**
     * pola is matched as given, so the caller supplies any LIKE wildcards, and null text columns
     * compare as empty. For example, limit 50 with offset 100 returns the third page.
     */
    suspend fun selectHistory(pola: String, dari: String, sampai: String, semua: Int, limit: Int, offset: Int): List<StockOpnameEntity>

    @Query(
        """SELECT COUNT(*) FROM StockOpname WHERE (:semua = 1 OR isDeleted = 0)
        AND tanggal >= :dari AND tanggal <= :sampai
        AND (:pola = '' OR noTrx LIKE :pola OR IFNULL(kodeBarang, '') LIKE :pola OR IFNULL(namaBarang, '') LIKE :pola
             OR IFNULL(keterangan, '') LIKE :pola)"""
    )
    /**
     * Uses the same filter as selectHistory, so the count equals the number of rows that paging
     * through selectHistory would return.
     */
    suspend fun countHistory(pola: String, dari: String, sampai: String, semua: Int): Int

    /** Opname aktif dengan tanggal di [dari, sampai], urut tanggal. */
    @Query("SELECT * FROM StockOpname WHERE isDeleted = 0 AND tanggal >= :dari AND tanggal <= :sampai ORDER BY tanggal, noTrx")
    suspend fun selectPeriode(dari: String, sampai: String): List<StockOpnameEntity>
}
