package snr.keikopos.shared.repository

import kotlin.math.abs
import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity

/**
 * Jurnal (kepala + baris) di DB tenant. Setiap simpan, ubah, hapus dan pulihkan ditolak bila
 * tanggal jurnalnya jatuh pada periode yang sudah ditutup; yang disimpan harus seimbang.
 */
class JurnalRepository(private val db: KeikoDatabase) {
    private val headDao get() = db.jurnalHeadDao()
    private val detailDao get() = db.jurnalDetailDao()

    suspend fun getHeadById(id: String): JurnalHeadEntity? = headDao.selectById(id)

    /** Jurnal manual termasuk yang terhapus (bisa dipulihkan), terbaru dulu. */
    suspend fun getRiwayatHeadList(): List<JurnalHeadEntity> = headDao.selectManual()

    /** Semua jurnal yang tidak terhapus, terbaru dulu. */
    suspend fun getAllHeadList(): List<JurnalHeadEntity> = headDao.selectAktif()

    /** Jurnal sah (tidak terhapus, tidak batal) bersumber [referensi], urut tanggal. */
    suspend fun getHeadsByReferensi(referensi: String): List<JurnalHeadEntity> =
        headDao.selectByReferensi(referensi, "", "9999")

    suspend fun getDetailsByHeadId(headId: String): List<JurnalDetailEntity> = detailDao.selectByHeadId(headId)

    suspend fun getDetailsByHeadIdTermasukVoid(headId: String): List<JurnalDetailEntity> =
        detailDao.selectByHeadIdTermasukVoid(headId)

    /** Tolak tanggal "yyyy-MM-dd..." yang periodenya sudah ditutup: [PeriodeTerkunciException]. */
    suspend fun ensurePeriodEditable(tanggal: String) {
        val tahun = tanggal.take(4).toIntOrNull() ?: return
        val bulan = tanggal.drop(5).take(2).toIntOrNull() ?: return
        if (db.periodStatusDao().select(bulan, tahun)?.isClosed == 1) throw PeriodeTerkunciException(bulan, tahun)
    }

    suspend fun saveHeadAndDetails(head: JurnalHeadEntity, details: List<JurnalDetailEntity>) {
        periksa(head, details)
        val now = System.currentTimeMillis()
        tulis(
            head.copy(totalDebet = details.sumOf { it.debet }, rowVersion = maxOf(now, head.rowVersion), isSynced = 0),
            details.map { it.copy(headId = head.id, rowVersion = maxOf(now, it.rowVersion), isSynced = 0) },
        )
    }

    /** Ganti isi jurnal: [liveDetails] baris yang berlaku, [removedDetails] baris lama yang dihapus. */
    suspend fun updateHeadAndDetails(
        head: JurnalHeadEntity,
        liveDetails: List<JurnalDetailEntity>,
        removedDetails: List<JurnalDetailEntity>,
    ) {
        headDao.selectById(head.id)?.let { ensurePeriodEditable(it.tanggal) }
        periksa(head, liveDetails)
        tulis(head.copy(totalDebet = liveDetails.sumOf { it.debet }), liveDetails + removedDetails)
    }

    /** Hapus lunak jurnal (bisa dipulihkan dengan [undeleteHead]). */
    suspend fun deleteHead(id: String) = tandaiTerhapus(id, 1)

    suspend fun undeleteHead(id: String) = tandaiTerhapus(id, 0)

    /** Batalkan (void) jurnal otomatis; tetap tersimpan tetapi tidak dihitung laporan. */
    suspend fun voidHead(id: String) {
        val head = headDao.selectById(id) ?: throw IllegalStateException("Jurnal tidak ditemukan")
        ensurePeriodEditable(head.tanggal)
        headDao.upsertHead(head.copy(isVoid = 1, isSynced = 0, rowVersion = maxOf(System.currentTimeMillis(), head.rowVersion + 1)))
    }

    private suspend fun tandaiTerhapus(id: String, isDeleted: Int) {
        val head = headDao.selectById(id) ?: throw IllegalStateException("Jurnal tidak ditemukan")
        ensurePeriodEditable(head.tanggal)
        headDao.setDeleted(id, isDeleted, maxOf(System.currentTimeMillis(), head.rowVersion + 1))
    }

    /** Aturan jurnal: minimal dua baris berakun, tiap baris debet atau kredit, total seimbang. */
    private suspend fun periksa(head: JurnalHeadEntity, details: List<JurnalDetailEntity>) {
        ensurePeriodEditable(head.tanggal)
        require(details.size >= 2) { "Jurnal minimal dua baris" }
        details.forEach { d ->
            require(d.kodeAkun.isNotBlank()) { "Baris ${d.urutan}: akun belum dipilih" }
            require(d.debet >= 0 && d.kredit >= 0 && (d.debet > 0) != (d.kredit > 0)) {
                "Baris ${d.urutan} (${d.kodeAkun}): isi debet atau kredit, tidak keduanya"
            }
            val akun = db.akunDao().selectByKodeAkun(d.kodeAkun)
            require(akun != null && akun.isDeleted == 0) { "Akun ${d.kodeAkun} tidak ada di CoA" }
        }
        val debet = details.sumOf { it.debet }
        val kredit = details.sumOf { it.kredit }
        require(abs(debet - kredit) < 0.005) { "Jurnal tidak balance: debet $debet, kredit $kredit" }
    }

    private suspend fun tulis(head: JurnalHeadEntity, details: List<JurnalDetailEntity>) {
        db.useWriterConnection { it.immediateTransaction {
            headDao.upsertHead(head)
            detailDao.upsertDetails(details)
        } }
    }
}
