package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.JurnalDetailEntity

/** Jumlah debet dan kredit satu akun (hasil agregat jurnal). */
data class MutasiAkun(val kodeAkun: String, val debet: Double, val kredit: Double)

/** Satu baris buku besar: baris jurnal beserta tanggal dan nomor kepalanya. */
data class BarisBukuBesar(
    val tanggal: String,
    val noTrx: String,
    val keterangan: String,
    val debet: Double,
    val kredit: Double,
)

/**
 * Baris jurnal. Agregat laporan hanya menghitung jurnal yang sah: kepala dan baris tidak terhapus
 * dan kepala tidak dibatalkan. Batas tanggal berupa teks "yyyy-MM-dd HH:mm:ss" (inklusif).
 */
@Dao
interface JurnalDetailDao {
    @Upsert
    suspend fun upsertDetails(details: List<JurnalDetailEntity>)

    @Query("SELECT * FROM jurnal_detail WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): JurnalDetailEntity?

    @Query("SELECT * FROM jurnal_detail WHERE headId = :headId AND isDeleted = 0 ORDER BY urutan")
    suspend fun selectByHeadId(headId: String): List<JurnalDetailEntity>

    /** Termasuk baris yang sudah dihapus dari jurnal (untuk tampilan riwayat). */
    @Query("SELECT * FROM jurnal_detail WHERE headId = :headId ORDER BY isDeleted, urutan")
    suspend fun selectByHeadIdTermasukVoid(headId: String): List<JurnalDetailEntity>

    /** Banyaknya baris jurnal sah yang memakai [kodeAkun]. */
    @Query(
        "SELECT COUNT(*) FROM jurnal_detail d JOIN jurnal_head h ON h.id = d.headId " +
            "WHERE d.kodeAkun = :kodeAkun AND d.isDeleted = 0 AND h.isDeleted = 0 AND h.isVoid = 0"
    )
    suspend fun countByKodeAkun(kodeAkun: String): Int

    @Query(
        "SELECT d.kodeAkun AS kodeAkun, SUM(d.debet) AS debet, SUM(d.kredit) AS kredit " +
            "FROM jurnal_detail d JOIN jurnal_head h ON h.id = d.headId " +
            "WHERE d.isDeleted = 0 AND h.isDeleted = 0 AND h.isVoid = 0 " +
            "AND h.tanggal >= :dari AND h.tanggal <= :sampai GROUP BY d.kodeAkun"
    )
    suspend fun mutasiPerAkun(dari: String, sampai: String): List<MutasiAkun>

    /** Seperti [mutasiPerAkun], tanpa jurnal bersumber [kecualiReferensi]. */
    @Query(
        "SELECT d.kodeAkun AS kodeAkun, SUM(d.debet) AS debet, SUM(d.kredit) AS kredit " +
            "FROM jurnal_detail d JOIN jurnal_head h ON h.id = d.headId " +
            "WHERE d.isDeleted = 0 AND h.isDeleted = 0 AND h.isVoid = 0 AND h.referensi <> :kecualiReferensi " +
            "AND h.tanggal >= :dari AND h.tanggal <= :sampai GROUP BY d.kodeAkun"
    )
    suspend fun mutasiPerAkunKecuali(dari: String, sampai: String, kecualiReferensi: String): List<MutasiAkun>

    @Query(
        "SELECT h.tanggal AS tanggal, h.noTrx AS noTrx, " +
            "CASE WHEN d.keterangan = '' THEN h.keterangan ELSE d.keterangan END AS keterangan, " +
            "d.debet AS debet, d.kredit AS kredit " +
            "FROM jurnal_detail d JOIN jurnal_head h ON h.id = d.headId " +
            "WHERE d.kodeAkun = :kodeAkun AND d.isDeleted = 0 AND h.isDeleted = 0 AND h.isVoid = 0 " +
            "AND h.tanggal >= :dari AND h.tanggal <= :sampai ORDER BY h.tanggal, h.noTrx, d.urutan"
    )
    suspend fun bukuBesar(kodeAkun: String, dari: String, sampai: String): List<BarisBukuBesar>

    /** Baris jurnal sah bertanggal di [dari, sampai]. */
    @Query(
        "SELECT d.headId AS headId, d.kodeAkun AS kodeAkun, d.debet AS debet, d.kredit AS kredit " +
            "FROM jurnal_detail d JOIN jurnal_head h ON h.id = d.headId " +
            "WHERE d.isDeleted = 0 AND h.isDeleted = 0 AND h.isVoid = 0 " +
            "AND h.tanggal >= :dari AND h.tanggal <= :sampai ORDER BY h.tanggal, h.noTrx, d.urutan"
    )
    suspend fun barisJurnalPeriode(dari: String, sampai: String): List<BarisJurnal>
}
