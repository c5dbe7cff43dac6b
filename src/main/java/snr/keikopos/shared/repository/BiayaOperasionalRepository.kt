/*
 * Records operating expenses and posts a journal entry for each one. The expense account is
 * debited for the full amount, while the account linked to "KAS" and the chosen bank account are
 * credited for the cash and non-cash parts. simpan checks the payment split, writes the journal
 * under REFERENSI and the document id, then upserts the row. hapus removes that journal before
 * soft-deleting the row. daftarBiaya and daftarBank supply the choices that simpan expects.
 */
package snr.keikopos.shared.repository

import kotlin.math.abs
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.models.BiayaModel
import snr.keikopos.models.BiayaOperasionalModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel

/**
 * Biaya operasional: dijurnal debet akun biaya, kredit kas (tunai) dan akun bank (non tunai).
 * Tunai + non tunai harus sama dengan jumlah biayanya.
 */
class BiayaOperasionalRepository(private val db: KeikoDatabase) {
    private val dao get() = db.biayaOperasionalDao()

    val biayaFlow: Flow<List<BiayaOperasionalModel>> get() = dao.getAll().map { l -> l.map { it.toModel() } }

    suspend fun getRiwayat(dari: String, sampai: String, cari: String): List<BiayaOperasionalModel> =
        dao.selectRiwayat(dari, sampai, cari.trim()).map { it.toModel() }

    /** Jenis biaya: akun aktif di bawah header grup kategori BIAYA (seperti Master Biaya). */
    suspend fun daftarBiaya(): List<BiayaModel> {
        // Walks category 5 groups, then their headers, then the live accounts under those headers;
        // each account code serves as both id and code of the expense.
        val grup = db.akunGroupDao().getAllGroups().first().filter { it.categoryId == 5 }.map { it.id }.toSet()
        val header = db.akunHeaderDao().getAllHeaders().first().filter { it.groupId in grup }.map { it.id }.toSet()
        return db.akunDao().getAllAkun().first().filter { it.headerId in header && it.isDeleted == 0 }
            .map { BiayaModel(it.kodeAkun, it.kodeAkun, it.nama, it.rowVersion) }
    }

    /** Akun bank ("kode - nama") untuk pembayaran non tunai: akun aktif header 111102, seperti EDC. */
    suspend fun daftarBank(): List<String> =
        db.akunDao().getAllAkun().first().filter { it.headerId == 111102 && it.isDeleted == 0 }.map { "${it.kodeAkun} - ${it.nama}" }

    suspend fun simpan(b: BiayaOperasionalModel) {
        require(b.kodeBiaya.isNotBlank()) { "Biaya belum dipilih" }
        require(b.jumlah > 0) { "Jumlah harus lebih dari 0" }
        require(b.tunai >= 0 && b.nonTunai >= 0) { "Pembayaran tidak boleh negatif" }
        // Together with the next check this allows 0.005 of rounding. For jumlah 100, a payment of
        // 60 + 39.999 passes, while 60 + 39.99 fails the next check as underpaid.
        require(b.tunai + b.nonTunai <= b.jumlah + 0.005) { "Pembayaran melebihi jumlah biaya" }
        require(abs(b.tunai + b.nonTunai - b.jumlah) < 0.005) { "Pembayaran kurang dari jumlah biaya" }
        // Bank values look like "kode - nama", as daftarBank builds them; only the code is
        // credited.
        val bankKode = b.bank?.substringBefore(" - ")?.trim().orEmpty()
        require(b.nonTunai == 0.0 || bankKode.isNotEmpty()) { "Bank untuk pembayaran non tunai belum dipilih" }
        // Null entries are dropped, so a zero cash or non-cash part adds no credit line.
        val baris = listOfNotNull(
            BarisJurnalDokumen(b.kodeBiaya, debet = b.jumlah),
            if (b.tunai > 0) BarisJurnalDokumen(akunTerhubung(db, "KAS"), kredit = b.tunai) else null,
            if (b.nonTunai > 0) BarisJurnalDokumen(bankKode, kredit = b.nonTunai) else null,
        )
        tulisJurnalDokumen(db, REFERENSI, b.id, b.noTrx, b.tanggal, b.keterangan.ifBlank { b.namaBiaya }, b.userId, baris)
        // The bank is kept only when a non-cash part exists.
        dao.upsert(b.copy(bank = b.bank.takeIf { b.nonTunai > 0 }, rowVersion = System.currentTimeMillis()).toEntity())
    }

    suspend fun hapus(id: String) {
        // The journal is removed first; the row is then soft-deleted with a fresh rowVersion.
        hapusJurnalDokumen(db, REFERENSI, id)
        dao.softDelete(id, System.currentTimeMillis())
    }

    companion object { const val REFERENSI = "BiayaOperasional" }
}
