/*
 * Stores purchase-return documents as one ReturBeliHead plus ReturBeli detail rows linked by
 * noTrx. searchHeads and countHeads page through the history with the same filter. qtySudahDiretur
 * totals what was already returned against a purchase invoice. selectDetailsByBarangAndPeriode
 * lists one item's lines over a date range. Only rows whose head and detail both have isDeleted =
 * 0 count in the totals and item lines.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.ReturBeliEntity
import snr.keikopos.db.entities.ReturBeliHeadEntity

@Dao
interface ReturBeliDao {
    @Upsert
    suspend fun upsertHead(head: ReturBeliHeadEntity)

    @Upsert
    suspend fun upsertDetails(details: List<ReturBeliEntity>)

    /**
     * Looks up regardless of isDeleted.
     */
    @Query("SELECT * FROM ReturBeliHead WHERE noTrx = :noTrx LIMIT 1")
    suspend fun selectHeadByNoTrx(noTrx: String): ReturBeliHeadEntity?

    @Query("SELECT * FROM ReturBeli WHERE noTrx = :noTrx AND isDeleted = 0 ORDER BY noUrut")
    suspend fun selectDetails(noTrx: String): List<ReturBeliEntity>

    /** Qty (satuan dasar) yang sudah diretur dari nota beli [noFaktur] oleh retur yang berlaku, per barang dan unit. */
    @Query(
        """SELECT d.kodeBarang AS kodeBarang, d.unitId AS unitId, SUM(IFNULL(d.qty, 0)) AS qty FROM ReturBeli d
        JOIN ReturBeliHead h ON h.noTrx = d.noTrx WHERE h.noFakturPotong = :noFaktur AND h.isDeleted = 0 AND d.isDeleted = 0
        GROUP BY d.kodeBarang, d.unitId"""
    )
    /**
     * Groups by the pair (kodeBarang, unitId), so lines without a unit form their own group. A
     * null qty counts as 0. Example: two valid lines of 3 and 2 for the same item and unit give
     * one row with qty 5. An invoice with no valid returns gives an empty list.
     */
    suspend fun qtySudahDiretur(noFaktur: String): List<QtySudahDiretur>

    /** Riwayat per periode: yang berlaku, atau yang terhapus saja bila [terhapus] = 1; [cari] pola LIKE. */
    @Query(
        """SELECT * FROM ReturBeliHead WHERE tanggal >= :dari AND tanggal <= :sampai AND isDeleted = :terhapus
        AND (:cari = '' OR noTrx LIKE :cari OR IFNULL(namaSupplier, '') LIKE :cari OR IFNULL(noFakturPotong, '') LIKE :cari)
        ORDER BY tanggal DESC LIMIT :limit OFFSET :offset"""
    )
    /**
     * dari and sampai are compared with the full tanggal string, while
     * selectDetailsByBarangAndPeriode compares only its first 10 characters. cari is used as
     * given, so the caller supplies the % wildcards; an empty cari matches every row. Results are
     * paged by limit and offset, newest first.
     */
    suspend fun searchHeads(cari: String, dari: String, sampai: String, terhapus: Int, limit: Int, offset: Int): List<ReturBeliHeadEntity>

    @Query(
        """SELECT COUNT(*) FROM ReturBeliHead WHERE tanggal >= :dari AND tanggal <= :sampai AND isDeleted = :terhapus
        AND (:cari = '' OR noTrx LIKE :cari OR IFNULL(namaSupplier, '') LIKE :cari OR IFNULL(noFakturPotong, '') LIKE :cari)"""
    )
    /**
     * Uses the same WHERE as searchHeads so page counts match; change both together.
     */
    suspend fun countHeads(cari: String, dari: String, sampai: String, terhapus: Int): Int

    /** Semua kepala retur yang tidak terhapus, urut tanggal. */
    @Query("SELECT * FROM ReturBeliHead WHERE isDeleted = 0 ORDER BY tanggal")
    fun getAllHeads(): Flow<List<ReturBeliHeadEntity>>

    /** Baris barang [kodeBarang] pada nota berlaku bertanggal di [dari, sampai] ('yyyy-MM-dd'), lokasi [lokasi] (null: semua). */
    @Query(
        """SELECT d.noTrx AS noTrx, h.tanggal AS tanggal, d.varianId AS varianId, d.qty AS qty, d.subHarga AS subTotal
        FROM ReturBeli d JOIN ReturBeliHead h ON h.noTrx = d.noTrx WHERE h.isDeleted = 0 AND d.isDeleted = 0
        AND d.kodeBarang = :kodeBarang AND substr(h.tanggal, 1, 10) >= :dari AND substr(h.tanggal, 1, 10) <= :sampai
        AND (:lokasi IS NULL OR h.lokasi = :lokasi) ORDER BY h.tanggal, d.noTrx"""
    )
    /**
     * Returns subHarga under the name subTotal. A null lokasi covers every location. Lines are
     * ordered by tanggal, then noTrx.
     */
    suspend fun selectDetailsByBarangAndPeriode(kodeBarang: String, dari: String, sampai: String, lokasi: String?): List<BarisBarangPeriode>
}
