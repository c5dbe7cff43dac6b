package snr.keikopos.shared.repository

import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.AkunCategoryEntity
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunGroupEntity
import snr.keikopos.db.entities.AkunHeaderEntity

/** Bagan akun (kategori, grup, header, akun) di DB tenant. */
class CoARepository(private val db: KeikoDatabase) {

    fun getAllCategories(): Flow<List<AkunCategoryEntity>> = db.akunCategoryDao().getAllCategories()

    fun getAllGroups(): Flow<List<AkunGroupEntity>> = db.akunGroupDao().getAllGroups()

    fun getAllHeaders(): Flow<List<AkunHeaderEntity>> = db.akunHeaderDao().getAllHeaders()

    /** Termasuk akun yang terhapus lunak (isDeleted = 1). */
    fun getAllAkun(): Flow<List<AkunEntity>> = db.akunDao().getAllAkun()

    suspend fun getAkunById(kodeAkun: String): AkunEntity? = db.akunDao().selectByKodeAkun(kodeAkun)

    /** Simpan akun (kode yang pernah dihapus hidup lagi); ditandai untuk sinkronisasi. */
    suspend fun saveAkun(akun: AkunEntity) {
        val lama = db.akunDao().selectByKodeAkun(akun.kodeAkun)
        val versi = maxOf(System.currentTimeMillis(), (lama?.rowVersion ?: 0L) + 1)
        db.akunDao().upsert(akun.copy(rowVersion = versi, isDeleted = 0, isSynced = 0))
    }

    /**
     * Hapus lunak akun. Akun yang masih dipakai baris jurnal atau dipetakan di Connected Account
     * ditolak dengan [AkunMasihDipakaiException].
     */
    suspend fun deleteAkun(kodeAkun: String) {
        val baris = db.jurnalDetailDao().countByKodeAkun(kodeAkun)
        val pemetaan = db.connectedAccountDao().selectByKodeAkun(kodeAkun).map { it.functionCode }
        val alasan = listOfNotNull(
            if (baris > 0) "$baris baris jurnal" else null,
            if (pemetaan.isNotEmpty()) "pemetaan Connected Account ${pemetaan.joinToString(", ")}" else null,
        )
        if (alasan.isNotEmpty()) throw AkunMasihDipakaiException(kodeAkun, alasan.joinToString(" dan "))
        val lama = db.akunDao().selectByKodeAkun(kodeAkun) ?: return
        db.akunDao().softDelete(kodeAkun, maxOf(System.currentTimeMillis(), lama.rowVersion + 1))
    }

    suspend fun saveHeader(header: AkunHeaderEntity) = db.akunHeaderDao().upsert(header)

    suspend fun deleteHeader(id: Int) = db.akunHeaderDao().deleteById(id)
}
