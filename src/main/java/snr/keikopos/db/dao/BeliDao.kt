/*
 * Stores purchase notas as one BeliHead row plus BeliDetail rows that share its noTrx. A head is
 * cancelled or restored by setHeadDeleted, which also clears isSynced so that selectUnsyncedHeads
 * returns it. Details are removed with a real DELETE. searchHeads and countHeads use identical
 * filters, so a page and its total agree.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BeliDetailEntity
import snr.keikopos.db.entities.BeliHeadEntity

@Dao
interface BeliDao {
    @Upsert
    suspend fun upsertHead(head: BeliHeadEntity)

    @Upsert
    suspend fun upsertDetails(details: List<BeliDetailEntity>)

    /**
     * Does not filter isDeleted, so a cancelled nota is returned too.
     */
    @Query("SELECT * FROM BeliHead WHERE noTrx = :noTrx LIMIT 1")
    suspend fun selectHeadByNoTrx(noTrx: String): BeliHeadEntity?

    @Query("SELECT * FROM BeliHead WHERE id = :id LIMIT 1")
    suspend fun selectHeadById(id: String): BeliHeadEntity?

    @Query("SELECT COUNT(*) FROM BeliHead WHERE noDo = :noDo AND isDeleted = 0")
    suspend fun countByNoDo(noDo: String): Int

    @Query("SELECT * FROM BeliHead WHERE isDeleted = 0 ORDER BY tanggal")
    suspend fun selectAllHeadList(): List<BeliHeadEntity>

    /**
     * Compares the whole tanggal text against inclusive bounds, so dari and sampai must be in the
     * same text form as stored. This query does not cut tanggal to its first ten characters.
     */
    @Query("SELECT * FROM BeliHead WHERE isDeleted = 0 AND tanggal >= :dari AND tanggal <= :sampai ORDER BY tanggal")
    suspend fun selectHeadsByPeriod(dari: String, sampai: String): List<BeliHeadEntity>

    /** Riwayat per periode; [cari] pola LIKE atas no. nota, supplier, no. DO ('' = semua). */
    @Query(
        """SELECT * FROM BeliHead WHERE tanggal >= :dari AND tanggal <= :sampai
        AND (:semua = 1 OR isDeleted = 0)
        AND (:cari = '' OR noTrx LIKE :cari OR IFNULL(namaSupplier, '') LIKE :cari OR supplier LIKE :cari OR IFNULL(noDo, '') LIKE :cari)
        ORDER BY tanggal DESC LIMIT :limit OFFSET :offset"""
    )
    /**
     * cari is used as the LIKE pattern exactly as given, so the caller must add any % wildcards.
     * semua = 1 includes cancelled notas; any other value hides them. Results come newest first,
     * paged by limit and offset.
     */
    suspend fun searchHeads(cari: String, dari: String, sampai: String, semua: Int, limit: Int, offset: Int): List<BeliHeadEntity>

    @Query(
        """SELECT COUNT(*) FROM BeliHead WHERE tanggal >= :dari AND tanggal <= :sampai
        AND (:semua = 1 OR isDeleted = 0)
        AND (:cari = '' OR noTrx LIKE :cari OR IFNULL(namaSupplier, '') LIKE :cari OR supplier LIKE :cari OR IFNULL(noDo, '') LIKE :cari)"""
    )
    /**
     * Applies the same filters as searchHeads without paging and returns the total count.
     */
    suspend fun countHeads(cari: String, dari: String, sampai: String, semua: Int): Int

    @Query("SELECT * FROM BeliDetail WHERE noTrx = :noTrx AND isDeleted = 0 ORDER BY idx")
    suspend fun selectDetails(noTrx: String): List<BeliDetailEntity>

    @Query("SELECT * FROM BeliDetail WHERE noTrx IN (:noTrx) AND isDeleted = 0 ORDER BY noTrx, idx")
    suspend fun selectDetailsIn(noTrx: List<String>): List<BeliDetailEntity>

    /**
     * Removes every detail row of the nota, active or not, and sets no sync flag.
     */
    @Query("DELETE FROM BeliDetail WHERE noTrx = :noTrx")
    suspend fun deleteDetails(noTrx: String)

    /**
     * hapus 1 cancels the head and 0 restores it; detail rows are not touched.
     */
    @Query("UPDATE BeliHead SET isDeleted = :hapus, isSynced = 0, rowVersion = :rowVersion WHERE noTrx = :noTrx")
    suspend fun setHeadDeleted(noTrx: String, hapus: Int, rowVersion: Long)

    @Query("SELECT * FROM BeliHead WHERE isSynced = 0")
    suspend fun selectUnsyncedHeads(): List<BeliHeadEntity>

    /** Sisa hutang nota aktif seorang supplier. */
    @Query("SELECT IFNULL(SUM(sisa), 0) FROM BeliHead WHERE supplier = :supplier AND isDeleted = 0 AND sisa > 0")
    suspend fun sumSisaSupplier(supplier: String): Double

    /** Nota berlaku [supplier] yang masih bersisa, terlama dulu. */
    @Query("SELECT * FROM BeliHead WHERE supplier = :kode AND isDeleted = 0 AND sisa > 0 ORDER BY tanggal, noTrx")
    suspend fun selectHeadsBelumLunas(kode: String): List<BeliHeadEntity>

    /** Baris barang [kodeBarang] pada nota berlaku bertanggal di [dari, sampai] ('yyyy-MM-dd'), lokasi [lokasi] (null: semua). */
    @Query(
        """SELECT d.noTrx AS noTrx, h.tanggal AS tanggal, d.varianId AS varianId, d.qty AS qty, d.subTotal AS subTotal
        FROM BeliDetail d JOIN BeliHead h ON h.noTrx = d.noTrx WHERE h.isDeleted = 0 AND d.isDeleted = 0
        AND d.kodeBarang = :kodeBarang AND substr(h.tanggal, 1, 10) >= :dari AND substr(h.tanggal, 1, 10) <= :sampai
        AND (:lokasi IS NULL OR h.lokasi = :lokasi) ORDER BY h.tanggal, d.noTrx"""
    )
    /**
     * Only the first ten characters of h.tanggal are compared, so stored values with a time part
     * still fall on their day. A null lokasi skips the location filter, and the column aliases map
     * onto BarisBarangPeriode.
     */
    suspend fun selectDetailsByBarangAndPeriode(kodeBarang: String, dari: String, sampai: String, lokasi: String?): List<BarisBarangPeriode>
}
