/*
 * Keeps supplier down payments and their journal entries in step. The balance is summed in memory
 * from every row with a matching supplier code. Journals are written and deleted through the
 * shared document-journal helpers, keyed by REFERENSI and the down payment id.
 */
package snr.keikopos.shared.repository

import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.UangMukaSupplierEntity

/**
 * Uang muka supplier. Jurnal tiap DP: debet UANG_MUKA_SUPPLIER, kredit KAS (metode TUNAI/KAS)
 * atau BANK; dihapus bersama DP-nya.
 */
class UangMukaSupplierRepository(private val db: KeikoDatabase) {
    private val dao get() = db.uangMukaSupplierDao()

    /**
     * Returns the DAO's flow directly on every access.
     */
    val allFlow: Flow<List<UangMukaSupplierEntity>> get() = dao.getAll()

    /** Sisa uang muka supplier [supplierKode] yang belum terpakai. */
    suspend fun saldoSupplier(supplierKode: String): Double =
        dao.selectAllList().filter { it.supplierKode == supplierKode }.sumOf { it.sisa }

    suspend fun jurnalkan(um: UangMukaSupplierEntity, userId: String) {
        // The method is matched after upper-casing, so "tunai" or "Kas" credits KAS. Any other
        // value, including empty, credits BANK.
        val lawan = akunTerhubung(db, if (um.metode.uppercase() in setOf("TUNAI", "KAS")) "KAS" else "BANK")
        // The document number falls back to the id. The description joins the supplier name or
        // code with keterangan, separated by "; ". Debit and credit are both um.jumlah.
        tulisJurnalDokumen(
            db, REFERENSI, um.id, um.noTrx ?: um.id, um.tanggal,
            listOfNotNull("Uang muka ${um.supplierNama ?: um.supplierKode}", um.keterangan).joinToString("; "), userId,
            listOf(BarisJurnalDokumen(akunTerhubung(db, "UANG_MUKA_SUPPLIER"), debet = um.jumlah), BarisJurnalDokumen(lawan, kredit = um.jumlah)),
        )
    }

    /**
     * Uses the same REFERENSI and id as jurnalkan, so it removes exactly the journal written
     * there.
     */
    suspend fun hapusJurnal(id: String) = hapusJurnalDokumen(db, REFERENSI, id)

    companion object { const val REFERENSI = "UangMukaSupplier" }
}
