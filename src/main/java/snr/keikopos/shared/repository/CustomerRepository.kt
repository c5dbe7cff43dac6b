/*
 * Reads and writes customer master rows through the tenant database's customer DAO, converting
 * between entity and model on the way. saveCustomer first normalizes the input: it trims the code,
 * fills in a missing id and creation time, bumps the row version and clears the deleted flag. It
 * then passes the row to siapkanUpsertBerkunci, which returns the row to write, or null when the
 * code is taken. Deleting is a soft delete with a newer row version. nextKode derives each new
 * code from the highest stored "C" code.
 */
package snr.keikopos.shared.repository

import java.util.UUID
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.models.CustomerModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel

/** Master pelanggan di DB tenant. */
class CustomerRepository(private val db: KeikoDatabase) {
    private val dao get() = db.customerDao()

    /** Pelanggan aktif, urut nama. */
    suspend fun getCustomerList(): List<CustomerModel> = dao.selectAllList().map { it.toModel() }

    suspend fun getCustomerByKode(kode: String): CustomerModel? = dao.selectByKode(kode)?.toModel()

    /** Kode berikutnya "C" + 5 angka, satu di atas kode "C…" terbesar (yang terhapus ikut dihitung). */
    suspend fun nextKode(): String {
        // Drops the leading "C" and parses the rest, so "C00041" gives 41 and the result is
        // "C00042"; with no stored code, or a tail that isn't numeric, it starts from 0 and
        // returns "C00001".
        val angka = dao.kodeTerakhir("C")?.drop(1)?.toIntOrNull() ?: 0
        return "C" + (angka + 1).toString().padStart(5, '0')
    }

    /**
     * Simpan pelanggan; kode dipakai pelanggan aktif lain: [KodeSudahDipakaiException]. Kode milik
     * pelanggan yang sudah dihapus dihidupkan lagi pada baris itu.
     */
    suspend fun saveCustomer(customer: CustomerModel): CustomerModel {
        val kode = customer.kode.trim()
        val lama = customer.id.takeIf { it.isNotBlank() }?.let { dao.selectById(it) }
        // The row version is kept strictly above the previous one even when the clock lags: with
        // rowVersion 5000 and a current time of 4000, the result is 5001.
        val masukan = customer.copy(
            id = customer.id.ifBlank { "CS-" + UUID.randomUUID() },
            kode = kode,
            createdAt = customer.createdAt.takeIf { it > 0 } ?: System.currentTimeMillis(),
            rowVersion = maxOf(System.currentTimeMillis(), customer.rowVersion + 1),
            isDeleted = 0,
        ).toEntity(lama)
        val siap = db.siapkanUpsertBerkunci(
            tabel = "Customer",
            kolomKunciAktif = listOf("kode" to kode),
            masukan = masukan,
            idDari = { it.id },
            tandai = { m, t -> m.copy(id = t.id, rowVersion = versiSetelahTombstone(m.rowVersion, t)) },
        ) ?: throw KodeSudahDipakaiException(kode, dao.selectByKode(kode)?.id, dao.selectByKode(kode)?.nama)
        dao.upsert(siap)
        return siap.toModel()
    }

    suspend fun deleteCustomer(customer: CustomerModel) =
        dao.softDelete(customer.id, maxOf(System.currentTimeMillis(), customer.rowVersion + 1))
}
