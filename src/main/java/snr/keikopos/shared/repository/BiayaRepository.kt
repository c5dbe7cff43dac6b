package snr.keikopos.shared.repository

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.toEntity

/** Daftar jenis biaya di DB tenant. */
class BiayaRepository(private val db: KeikoDatabase) {
    suspend fun saveBiaya(biaya: BiayaModel) =
        db.biayaDao().upsert(biaya.copy(rowVersion = maxOf(System.currentTimeMillis(), biaya.rowVersion + 1)).toEntity())

    suspend fun deleteBiaya(id: String) = db.biayaDao().softDelete(id, System.currentTimeMillis())
}
