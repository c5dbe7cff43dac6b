package snr.keikopos.shared.repository

import kotlinx.coroutines.flow.first
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.toEntity

/** Daftar jenis biaya di DB tenant. */
class BiayaRepository(private val db: KeikoDatabase) {
    suspend fun saveBiaya(biaya: BiayaModel) =
        db.biayaDao().upsert(biaya.copy(rowVersion = maxOf(System.currentTimeMillis(), biaya.rowVersion + 1)).toEntity())

    suspend fun deleteBiaya(id: String) = db.biayaDao().softDelete(id, System.currentTimeMillis())

    /**
     * Simpan biaya dari form Master Biaya beserta akunnya di CoA, di bawah header biaya (grup
     * kategori 5) yang kodenya awalan [BiayaModel.kode]. Biaya baru ([isEdit] salah) dengan kode
     * akun yang masih hidup ditolak.
     */
    suspend fun saveBiaya(biaya: BiayaModel, isEdit: Boolean) {
        val grupBiaya = db.akunGroupDao().getAllGroups().first().filter { it.categoryId == 5 }.map { it.id }.toSet()
        val header = db.akunHeaderDao().getAllHeaders().first().filter { it.groupId in grupBiaya }.sortedBy { it.id }
            .firstOrNull { biaya.kode.startsWith(it.kodeHeader) && biaya.kode.length > it.kodeHeader.length }
            ?: throw IllegalArgumentException("Kode ${biaya.kode} tidak berada di bawah header biaya")
        val lama = db.akunDao().selectByKodeAkun(biaya.kode)
        if (!isEdit && lama != null && lama.isDeleted == 0) throw IllegalArgumentException("Kode ${biaya.kode} sudah dipakai akun ${lama.nama}")
        saveBiaya(biaya.copy(id = biaya.id.ifBlank { biaya.kode }))
        CoARepository(db).saveAkun(AkunEntity(biaya.kode, header.id, biaya.nama ?: biaya.kode, "Debet"))
    }
}
