package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity

/** Nota penjualan: kepala dan barisnya. */
@Dao
interface JualDao {
    @Upsert
    suspend fun upsertHead(head: JualHeadEntity)

    @Upsert
    suspend fun upsertDetails(details: List<JualDetailEntity>)

    @Query("SELECT * FROM JualHead WHERE noTrx = :noTrx LIMIT 1")
    suspend fun selectHeadByNoTrx(noTrx: String): JualHeadEntity?

    /** Nota bertanggal di [dari, sampai] (tanggal 'yyyy-MM-dd HH:mm:ss'), terbaru dulu; [isDeleted] 1 = yang batal. */
    @Query(
        """SELECT * FROM JualHead WHERE isDeleted = :isDeleted AND substr(tanggal, 1, 10) >= :dari
        AND substr(tanggal, 1, 10) <= :sampai ORDER BY tanggal DESC, noTrx DESC"""
    )
    suspend fun selectHeads(isDeleted: Int, dari: String, sampai: String): List<JualHeadEntity>

    @Query("SELECT * FROM JualDetail WHERE noTrx = :noTrx AND isDeleted = 0 ORDER BY no")
    suspend fun selectDetails(noTrx: String): List<JualDetailEntity>

    /** Nomor nota terakhir berawalan [prefix]. */
    @Query("SELECT noTrx FROM JualHead WHERE noTrx LIKE :prefix || '%' ORDER BY noTrx DESC LIMIT 1")
    suspend fun noTrxTerakhir(prefix: String): String?

    /** Sisa piutang nota berlaku milik customer [kode]. */
    @Query("SELECT IFNULL(SUM(sisa), 0) FROM JualHead WHERE customer = :kode AND isDeleted = 0")
    suspend fun saldoPiutang(kode: String): Double

    /** Baris nota berlaku yang notanya bertanggal di [dari, sampai] ('yyyy-MM-dd'). */
    @Query(
        """SELECT d.* FROM JualDetail d JOIN JualHead h ON h.noTrx = d.noTrx WHERE h.isDeleted = 0
        AND d.isDeleted = 0 AND substr(h.tanggal, 1, 10) >= :dari AND substr(h.tanggal, 1, 10) <= :sampai
        ORDER BY d.noTrx, d.no"""
    )
    suspend fun selectDetailsPeriode(dari: String, sampai: String): List<JualDetailEntity>
    @Query("SELECT * FROM JualHead WHERE id = :id LIMIT 1")
    suspend fun selectHeadById(id: String): JualHeadEntity?

    /** Nota berlaku [customer] yang masih bersisa, terlama dulu. */
    @Query("SELECT * FROM JualHead WHERE customer = :kode AND isDeleted = 0 AND sisa > 0 ORDER BY tanggal, noTrx")
    suspend fun selectHeadsBelumLunas(kode: String): List<JualHeadEntity>

    /** Semua nota berlaku, urut tanggal. */
    @Query("SELECT * FROM JualHead WHERE isDeleted = 0 ORDER BY tanggal")
    suspend fun selectAllHeadList(): List<JualHeadEntity>

    /** Baris barang [kodeBarang] pada nota berlaku bertanggal di [dari, sampai] ('yyyy-MM-dd'), lokasi [lokasi] (null: semua). */
    @Query(
        """SELECT d.noTrx AS noTrx, h.tanggal AS tanggal, d.varianId AS varianId, d.qty AS qty, d.subTotal AS subTotal
        FROM JualDetail d JOIN JualHead h ON h.noTrx = d.noTrx WHERE h.isDeleted = 0 AND d.isDeleted = 0
        AND d.kodeBarang = :kodeBarang AND substr(h.tanggal, 1, 10) >= :dari AND substr(h.tanggal, 1, 10) <= :sampai
        AND (:lokasi IS NULL OR h.lokasi = :lokasi) ORDER BY h.tanggal, d.noTrx"""
    )
    suspend fun selectDetailsByBarangAndPeriode(kodeBarang: String, dari: String, sampai: String, lokasi: String?): List<BarisBarangPeriode>
}
