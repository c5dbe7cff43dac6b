package snr.keikopos.shared.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.PiutangModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel

/**
 * Penerimaan piutang dari customer. Piutangnya adalah `sisa` nota penjualan; tiap baris penerimaan
 * memotong sisa notanya (lunas bila habis), menghapus dokumen mengembalikannya.
 */
class PiutangRepository(private val db: KeikoDatabase) {
    private val dao get() = db.piutangDao()
    private val jualDao get() = db.jualDao()

    /** Semua baris pembayaran berlaku. */
    val piutangFlow: Flow<List<PiutangModel>> get() = dao.getAll().map { l -> l.map { it.toModel() } }

    /** Nota penjualan customer [kode] yang belum lunas. */
    suspend fun fakturBelumLunas(kode: String): List<JualHeadModel> = jualDao.selectHeadsBelumLunas(kode).map { it.toModel() }

    /** Sisa piutang customer [kode] (kartu customer). */
    suspend fun saldoCustomer(kode: String): Double = jualDao.saldoPiutang(kode)

    suspend fun getRiwayat(dari: String, sampai: String, cari: String): List<PiutangModel> =
        dao.selectRiwayat(dari, sampai, cari.trim()).map { it.toModel() }

    /** Nomor dokumen berikutnya hari ini: PP-yyMMdd-0001, … */
    private suspend fun nextNoTrx(): String {
        val prefix = "PP-" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + "-"
        return prefix + (dao.hitungNoTrx(prefix) + 1).toString().padStart(4, '0')
    }

    /**
     * Simpan [baris] sebagai satu dokumen: tiap baris memotong sisa notanya. Jumlah kosong atau
     * melebihi sisa nota ditolak dan tidak ada yang tersimpan. Kembali nomor dokumennya.
     */
    suspend fun simpan(baris: List<PiutangModel>): String {
        require(baris.isNotEmpty()) { "Belum ada faktur yang dibayar" }
        val now = System.currentTimeMillis()
        return db.useWriterConnection { conn ->
            conn.immediateTransaction {
                val noTrx = nextNoTrx()
                baris.forEach { b ->
                    require(b.bayar > 0.0) { "Jumlah bayar harus lebih dari 0" }
                    val nota = jualDao.selectHeadById(b.jualId.orEmpty())?.takeIf { it.isDeleted == 0 }
                        ?: throw IllegalArgumentException("Faktur ${b.noFaktur.orEmpty()} tidak ditemukan")
                    val sisa = nota.sisa
                    require(b.bayar <= sisa + 0.005) { "Pembayaran melebihi sisa piutang faktur ${nota.noTrx} (${formatCurrency(sisa)})" }
                    val sisaBaru = (sisa - b.bayar).let { if (it < 0.005) 0.0 else it }
                    jualDao.upsertHead(nota.copy(sisa = sisaBaru, rowVersion = maxOf(now, nota.rowVersion + 1), isSynced = 0))
                }
                dao.upsertAll(baris.map { b ->
                    b.copy(id = UUID.randomUUID().toString(), noTrx = noTrx, rowVersion = now, isDeleted = 0).toEntity()
                })
                noTrx
            }
        }
    }

    /** Hapus dokumen [noTrx]: sisa tiap nota yang dibayarnya dikembalikan. */
    suspend fun hapus(noTrx: String) {
        val now = System.currentTimeMillis()
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                dao.selectByNoTrx(noTrx).forEach { b ->
                    val nota = jualDao.selectHeadById(b.jualId.orEmpty()) ?: return@forEach
                    val sisa = nota.sisa + (b.bayar ?: 0.0)
                    jualDao.upsertHead(nota.copy(sisa = sisa, rowVersion = maxOf(now, nota.rowVersion + 1), isSynced = 0))
                }
                dao.softDeleteNoTrx(noTrx, now)
            }
        }
    }
}
