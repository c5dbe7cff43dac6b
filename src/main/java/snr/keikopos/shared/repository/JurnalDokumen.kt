package snr.keikopos.shared.repository

import java.util.UUID
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity

/** Satu baris jurnal dokumen: akun dan nilai debet atau kredit. */
internal data class BarisJurnalDokumen(val kodeAkun: String, val debet: Double = 0.0, val kredit: Double = 0.0)

/** Kode akun yang dipetakan ke fungsi sistem [functionCode] di Connected Account. */
internal suspend fun akunTerhubung(db: KeikoDatabase, functionCode: String): String =
    db.connectedAccountDao().selectByFunctionCode(functionCode)?.kodeAkun?.takeIf { it.isNotBlank() }
        ?: throw IllegalStateException("Akun $functionCode belum dipetakan di Connected Account")

/**
 * Jurnal otomatis dokumen [dokId] (sumber [referensi]): dibuat baru, atau isinya diganti bila
 * dokumen itu sudah berjurnal. Aturan jurnal (periode tutup buku, seimbang, akun ada) ditegakkan
 * [JurnalRepository].
 */
internal suspend fun tulisJurnalDokumen(
    db: KeikoDatabase,
    referensi: String,
    dokId: String,
    noTrx: String,
    tanggal: String,
    keterangan: String,
    userId: String,
    baris: List<BarisJurnalDokumen>,
) {
    val repo = JurnalRepository(db)
    val headId = "$referensi-$dokId"
    val details = baris.mapIndexed { i, b ->
        val nama = db.akunDao().selectByKodeAkun(b.kodeAkun)?.nama.orEmpty()
        JurnalDetailEntity(UUID.randomUUID().toString(), headId, i + 1, b.kodeAkun, nama, b.debet, b.kredit, keterangan)
    }
    val head = JurnalHeadEntity(headId, noTrx, tanggal, referensi, 0.0, keterangan, referensi, dokId, isAuto = 1, userId = userId)
    val lama = repo.getHeadById(headId)
    if (lama == null) repo.saveHeadAndDetails(head, details)
    else repo.updateHeadAndDetails(
        head.copy(rowVersion = maxOf(System.currentTimeMillis(), lama.rowVersion + 1)),
        details,
        repo.getDetailsByHeadId(headId).map { it.copy(isDeleted = 1, isSynced = 0, rowVersion = System.currentTimeMillis()) },
    )
}

/** Hapus (lunak) jurnal otomatis dokumen [dokId], bila ada. */
internal suspend fun hapusJurnalDokumen(db: KeikoDatabase, referensi: String, dokId: String) {
    val repo = JurnalRepository(db)
    val head = repo.getHeadById("$referensi-$dokId") ?: return
    if (head.isDeleted == 0) repo.deleteHead(head.id)
}
