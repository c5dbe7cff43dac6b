/*
 * Records cash-out documents and pairs each one with a two-line journal tagged with REFERENSI and
 * the document id. Saving writes the journal through tulisJurnalDokumen before the document row is
 * upserted, and deleting calls hapusJurnalDokumen before the soft delete. If either journal call
 * throws, the document row is left as it was.
 */
package snr.keikopos.shared.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.KasKeluarModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel

/**
 * Kas keluar: tiap dokumen dijurnal debet akun pilihan, kredit akun KAS_KELUAR; ubah mengganti
 * jurnalnya, hapus menghapus keduanya.
 */
class KasKeluarRepository(private val db: KeikoDatabase) {
    private val dao get() = db.kasKeluarDao()

    val allTransactions: Flow<List<KasKeluarModel>> get() = dao.getAll().map { l -> l.map { it.toModel() } }

    suspend fun getRiwayat(dari: String, sampai: String, cari: String): List<KasKeluarModel> =
        dao.selectRiwayat(dari, sampai, cari.trim()).map { it.toModel() }

    suspend fun simpan(kas: KasKeluarModel) {
        // Both checks run before anything is written.
        require(kas.kodeAkun.isNotBlank()) { "Akun belum dipilih" }
        require(kas.jumlah > 0) { "Jumlah harus lebih dari 0" }
        val kasAkun = akunTerhubung(db, "KAS_KELUAR")
        // The chosen account is debited and the account returned for KAS_KELUAR is credited with
        // the same jumlah, so an amount of 50000 puts 50000 on each side.
        tulisJurnalDokumen(
            db, REFERENSI, kas.id, kas.noTrx, kas.tanggal, kas.keterangan.ifBlank { "Kas keluar" }, kas.userId,
            listOf(BarisJurnalDokumen(kas.kodeAkun, debet = kas.jumlah), BarisJurnalDokumen(kasAkun, kredit = kas.jumlah)),
        )
        dao.upsert(kas.copy(rowVersion = System.currentTimeMillis()).toEntity())
    }

    suspend fun hapus(id: String) {
        hapusJurnalDokumen(db, REFERENSI, id)
        dao.softDelete(id, System.currentTimeMillis())
    }

    companion object { const val REFERENSI = "KasKeluar" }
}
