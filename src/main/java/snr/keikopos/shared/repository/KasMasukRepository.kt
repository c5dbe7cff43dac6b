/*
 * Records cash-in documents and pairs each one with a two-line journal tagged with REFERENSI and
 * the document id. The journal is written or removed first, and only then is the document row
 * upserted or soft-deleted. A journal call that throws therefore leaves the document row
 * untouched.
 */
package snr.keikopos.shared.repository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.KasMasukModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel

/**
 * Kas masuk: tiap dokumen dijurnal debet akun KAS_MASUK, kredit akun pilihan; ubah mengganti
 * jurnalnya, hapus menghapus keduanya.
 */
class KasMasukRepository(private val db: KeikoDatabase) {
    private val dao get() = db.kasMasukDao()

    val allTransactions: Flow<List<KasMasukModel>> get() = dao.getAll().map { l -> l.map { it.toModel() } }

    suspend fun getRiwayat(dari: String, sampai: String, cari: String): List<KasMasukModel> =
        dao.selectRiwayat(dari, sampai, cari.trim()).map { it.toModel() }

    suspend fun simpan(kas: KasMasukModel) {
        require(kas.kodeAkun.isNotBlank()) { "Akun belum dipilih" }
        require(kas.jumlah > 0) { "Jumlah harus lebih dari 0" }
        val kasAkun = akunTerhubung(db, "KAS_MASUK")
        // The account returned for KAS_MASUK is debited and the chosen account is credited. This
        // is the mirror of cash out, with equal amounts on both sides, for example 75000 each.
        tulisJurnalDokumen(
            db, REFERENSI, kas.id, kas.noTrx, kas.tanggal, kas.keterangan.ifBlank { "Kas masuk" }, kas.userId,
            listOf(BarisJurnalDokumen(kasAkun, debet = kas.jumlah), BarisJurnalDokumen(kas.kodeAkun, kredit = kas.jumlah)),
        )
        dao.upsert(kas.copy(rowVersion = System.currentTimeMillis()).toEntity())
    }

    suspend fun hapus(id: String) {
        hapusJurnalDokumen(db, REFERENSI, id)
        dao.softDelete(id, System.currentTimeMillis())
    }

    companion object { const val REFERENSI = "KasMasuk" }
}
