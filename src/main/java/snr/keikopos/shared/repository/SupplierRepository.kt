package snr.keikopos.shared.repository

import java.util.UUID
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.models.SupplierModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel

/** Master pemasok di DB tenant. */
class SupplierRepository(private val db: KeikoDatabase) {
    private val dao get() = db.supplierDao()

    /** Pemasok aktif, urut nama. */
    suspend fun getSupplierList(): List<SupplierModel> = dao.selectAllList().map { it.toModel() }

    suspend fun getSupplierByKode(kode: String): SupplierModel? = dao.selectByKode(kode)?.toModel()

    /** Kode berikutnya "S" + 4 angka, satu di atas kode "S…" terbesar (yang terhapus ikut dihitung). */
    suspend fun nextKode(): String {
        val angka = dao.kodeTerakhir("S")?.drop(1)?.toIntOrNull() ?: 0
        return "S" + (angka + 1).toString().padStart(4, '0')
    }

    /**
     * Simpan pemasok; kode dipakai pemasok aktif lain: [KodeSudahDipakaiException]. Kode milik
     * pemasok yang sudah dihapus dihidupkan lagi pada baris itu.
     */
    suspend fun saveSupplier(supplier: SupplierModel): SupplierModel {
        val kode = supplier.kode.trim()
        val masukan = supplier.copy(
            id = supplier.id.ifBlank { "SP-" + UUID.randomUUID() },
            kode = kode,
            rowVersion = maxOf(System.currentTimeMillis(), supplier.rowVersion + 1),
            isDeleted = 0,
        ).toEntity()
        val siap = db.siapkanUpsertBerkunci(
            tabel = "Supplier",
            kolomKunciAktif = listOf("kode" to kode),
            masukan = masukan,
            idDari = { it.id },
            tandai = { m, t -> m.copy(id = t.id, rowVersion = versiSetelahTombstone(m.rowVersion, t)) },
        ) ?: throw KodeSudahDipakaiException(kode, dao.selectByKode(kode)?.id, dao.selectByKode(kode)?.nama)
        dao.upsert(siap)
        return siap.toModel()
    }

    suspend fun deleteSupplier(supplier: SupplierModel) =
        dao.softDelete(supplier.id, maxOf(System.currentTimeMillis(), supplier.rowVersion + 1))
}
