package snr.keikopos.shared.repository

import java.util.UUID
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel

/** Master lokasi stok di DB tenant. */
class LokasiRepository(private val db: KeikoDatabase) {
    private val dao get() = db.lokasiDao()

    /** Lokasi aktif, urut kode. */
    suspend fun getLokasiList(): List<LokasiModel> = dao.selectAllList().map { it.toModel() }

    suspend fun getLokasiByKode(kode: String): LokasiModel? = dao.selectByKode(kode)?.toModel()

    /**
     * Simpan lokasi; kode dipakai lokasi aktif lain: [KodeSudahDipakaiException]. Kode milik lokasi
     * yang sudah dihapus dihidupkan lagi pada baris itu.
     */
    suspend fun saveLokasi(lokasi: LokasiModel): LokasiModel {
        val kode = lokasi.kode.trim()
        val masukan = lokasi.copy(
            id = lokasi.id.ifBlank { "LK-" + UUID.randomUUID() },
            kode = kode,
            rowVersion = System.currentTimeMillis(),
            isDeleted = 0,
        ).toEntity()
        val siap = db.siapkanUpsertBerkunci(
            tabel = "lokasi",
            kolomKunciAktif = listOf("kode" to kode),
            masukan = masukan,
            idDari = { it.id },
            tandai = { m, t -> m.copy(id = t.id, rowVersion = versiSetelahTombstone(m.rowVersion, t)) },
        ) ?: throw KodeSudahDipakaiException(kode, dao.selectByKode(kode)?.id, dao.selectByKode(kode)?.nama)
        dao.upsert(siap)
        return siap.toModel()
    }

    /** Jumlah baris stok aktif di lokasi [kode] (dibersihkan bersama lokasinya saat dihapus). */
    suspend fun hitungStokLokasi(kode: String): Int = db.stockDao().countByLokasi(kode)

    /** Hapus lunak lokasi beserta baris stoknya; mengembalikan jumlah baris stok yang dibersihkan. */
    suspend fun deleteLokasi(lokasi: LokasiModel): Int {
        val now = System.currentTimeMillis()
        val jumlahStok = db.stockDao().softDeleteByLokasi(lokasi.kode, now)
        dao.softDelete(lokasi.id, maxOf(now, lokasi.rowVersion + 1))
        return jumlahStok
    }
}
