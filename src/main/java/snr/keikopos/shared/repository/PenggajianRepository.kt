package snr.keikopos.shared.repository

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.KaryawanEntity

/** Data penggajian di DB tenant: master karyawan. */
class PenggajianRepository(private val db: KeikoDatabase) {
    /** Karyawan yang belum dihapus, urut nama. */
    suspend fun karyawanList(): List<KaryawanEntity> = db.karyawanDao().selectAll()

    suspend fun simpanKaryawan(karyawan: KaryawanEntity) =
        db.karyawanDao().upsert(karyawan.copy(rowVersion = maxOf(System.currentTimeMillis(), karyawan.rowVersion + 1), isDeleted = 0))

    suspend fun hapusKaryawan(id: String) = db.karyawanDao().softDelete(id, System.currentTimeMillis())
}
