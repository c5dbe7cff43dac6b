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
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel

/**
 * Pembayaran hutang ke supplier. Hutangnya adalah `sisa` nota pembelian; tiap baris pembayaran
 * memotong sisa notanya (lunas bila habis), menghapus dokumen mengembalikannya.
 */
class HutangRepository(private val db: KeikoDatabase) {
    private val dao get() = db.hutangDao()
    private val beliDao get() = db.beliDao()

    /** Semua baris pembayaran berlaku. */
    val hutangFlow: Flow<List<HutangModel>> get() = dao.getAll().map { l -> l.map { it.toModel() } }

    /** Nota pembelian supplier [kode] yang belum lunas. */
    suspend fun fakturBelumLunas(kode: String): List<BeliHeadModel> = beliDao.selectHeadsBelumLunas(kode).map { it.toModel() }

    /** Sisa hutang supplier [kode] (kartu supplier). */
    suspend fun saldoSupplier(kode: String): Double = beliDao.sumSisaSupplier(kode)

    suspend fun getRiwayat(dari: String, sampai: String, cari: String): List<HutangModel> =
        dao.selectRiwayat(dari, sampai, cari.trim()).map { it.toModel() }

    /** Nomor dokumen berikutnya hari ini: BH-yyMMdd-0001, … */
    private suspend fun nextNoTrx(): String {
        val prefix = "BH-" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + "-"
        return prefix + (dao.hitungNoTrx(prefix) + 1).toString().padStart(4, '0')
    }

    /**
     * Simpan [baris] sebagai satu dokumen: tiap baris memotong sisa notanya. Jumlah kosong atau
     * melebihi sisa nota ditolak dan tidak ada yang tersimpan. Kembali nomor dokumennya.
     */
    suspend fun simpan(baris: List<HutangModel>): String {
        require(baris.isNotEmpty()) { "Belum ada faktur yang dibayar" }
        val now = System.currentTimeMillis()
        return db.useWriterConnection { conn ->
            conn.immediateTransaction {
                val noTrx = nextNoTrx()
                baris.forEach { b ->
                    require(b.bayar > 0.0) { "Jumlah bayar harus lebih dari 0" }
                    val nota = beliDao.selectHeadById(b.beliId.orEmpty())?.takeIf { it.isDeleted == 0 }
                        ?: throw IllegalArgumentException("Faktur ${b.noFaktur.orEmpty()} tidak ditemukan")
                    val sisa = nota.sisa ?: 0.0
                    require(b.bayar <= sisa + 0.005) { "Pembayaran melebihi sisa hutang faktur ${nota.noTrx} (${formatCurrency(sisa)})" }
                    val sisaBaru = (sisa - b.bayar).let { if (it < 0.005) 0.0 else it }
                    beliDao.upsertHead(nota.copy(sisa = sisaBaru, isHutangLunas = if (sisaBaru > 0.0) 0 else 1, rowVersion = maxOf(now, nota.rowVersion + 1), isSynced = 0))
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
                    val nota = beliDao.selectHeadById(b.beliId.orEmpty()) ?: return@forEach
                    val sisa = (nota.sisa ?: 0.0) + (b.bayar ?: 0.0)
                    beliDao.upsertHead(nota.copy(sisa = sisa, isHutangLunas = if (sisa > 0.0) 0 else 1, rowVersion = maxOf(now, nota.rowVersion + 1), isSynced = 0))
                }
                dao.softDeleteNoTrx(noTrx, now)
            }
        }
    }
}
