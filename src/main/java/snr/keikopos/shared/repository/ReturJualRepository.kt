package snr.keikopos.shared.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.QtySudahDiretur
import snr.keikopos.db.dao.geserStok
import snr.keikopos.db.dao.tandaiStatus
import snr.keikopos.db.entities.ReturJualHeadEntity
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturJualModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel
import snr.keikopos.services.BackgroundSyncManager

/**
 * Retur penjualan di DB tenant. Menyimpan retur mengembalikan stok tiap baris ke lokasinya; retur
 * "potong_nota" memotong sisa piutang nota jual asalnya. Menghapus retur membalik keduanya,
 * memulihkannya memberlakukannya lagi.
 */
class ReturJualRepository(private val db: KeikoDatabase) {
    private val dao get() = db.returJualDao()

    /** Kepala retur yang tidak terhapus (dibaca proses jurnal). */
    val returJualFlow: Flow<List<ReturJualHeadModel>> get() = dao.getAllHeads().map { l -> l.map { it.toModel() } }

    /** Qty yang sudah diretur dari nota asal [noFaktur] oleh retur yang berlaku (yang terhapus tidak dihitung). */
    /** Kirim segera retur yang belum tersinkron (mode LAN/awan). */
    suspend fun uploadUnsynced() = BackgroundSyncManager.triggerImmediateSyncAndWait()

    /** Qty yang sudah diretur dari nota asal [noFaktur] oleh retur yang berlaku (yang terhapus tidak dihitung). */
    suspend fun qtySudahDiretur(noFaktur: String): List<QtySudahDiretur> = dao.qtySudahDiretur(noFaktur)

    suspend fun getDetails(noTrx: String): List<ReturJualModel> = dao.selectDetails(noTrx).map { it.toModel() }

    /** Riwayat retur bertanggal [dateFrom]..[dateTo]: yang berlaku, atau yang terhapus bila [showDeleted]. */
    suspend fun getPagedHistory(
        keyword: String, page: Int, pageSize: Int, dateFrom: String, dateTo: String, showDeleted: Boolean,
    ): PagedResultModel<ReturJualHeadModel> {
        val cari = keyword.trim().let { if (it.isEmpty()) "" else "%$it%" }
        val sampai = if (dateTo.length == 10) "$dateTo 23:59:59" else dateTo
        val terhapus = if (showDeleted) 1 else 0
        val data = dao.searchHeads(cari, dateFrom, sampai, terhapus, pageSize, (page - 1).coerceAtLeast(0) * pageSize)
        return PagedResultModel(data.map { it.toModel() }, dao.countHeads(cari, dateFrom, sampai, terhapus), page, pageSize)
    }

    /** Simpan retur [head] dengan [details]; nomor yang sama tidak boleh disimpan dua kali. */
    suspend fun saveTransaction(head: ReturJualHeadModel, details: List<ReturJualModel>): ReturJualHeadModel {
        require(details.isNotEmpty()) { "Keranjang retur masih kosong." }
        val now = System.currentTimeMillis()
        val simpan = head.copy(rowVersion = now, isDeleted = false)
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                require(dao.selectHeadByNoTrx(head.noTrx) == null) { "Retur ${head.noTrx} sudah tersimpan." }
                dao.upsertHead(simpan.toEntity())
                dao.upsertDetails(details.mapIndexed { i, d ->
                    d.copy(id = "${head.noTrx}-${i + 1}", noTrx = head.noTrx, noUrut = i + 1).toEntity().copy(rowVersion = now)
                })
                berlakukan(simpan.toEntity(), 1)
            }
        }
        return simpan
    }

    /** Hapus retur [noTrx]: stoknya keluar lagi dan potongan piutangnya dikembalikan. */
    suspend fun deleteTransaction(noTrx: String): Boolean = tandai(noTrx, 1)

    /** Pulihkan retur terhapus [noTrx]: stok dan potongan piutangnya berlaku lagi. */
    suspend fun undeleteTransaction(noTrx: String): Boolean = tandai(noTrx, 0)

    private suspend fun tandai(noTrx: String, hapus: Int): Boolean {
        val now = System.currentTimeMillis()
        return db.useWriterConnection { conn ->
            conn.immediateTransaction {
                val head = dao.selectHeadByNoTrx(noTrx)
                if (head == null || head.isDeleted == hapus) return@immediateTransaction false
                berlakukan(head, if (hapus == 1) -1 else 1)
                dao.upsertHead(head.copy(isDeleted = hapus, rowVersion = maxOf(now, head.rowVersion + 1), isSynced = 0))
                true
            }
        }
    }

    /**
     * Stok baris retur (juga stok variannya) masuk ([arah] 1, unitnya TERSEDIA lagi) atau keluar lagi
     * (-1, unitnya TERJUAL); begitu juga potongan sisa nota asal.
     */
    private suspend fun berlakukan(head: ReturJualHeadEntity, arah: Int) {
        for (d in dao.selectDetails(head.noTrx)) {
            val kode = d.kodeBarang ?: continue
            db.stockDao().geserStok(kode, d.lokasi ?: head.lokasi.orEmpty(), arah * (d.qty ?: 0.0))
            db.barangUnitDao().tandaiStatus(d.unitId, if (arah > 0) "TERSEDIA" else "TERJUAL")
            d.varianId?.let { db.barangVarianDao().selectById(it) }?.let {
                db.barangVarianDao().updateStok(it.id, it.stok + arah * (d.qty ?: 0.0), maxOf(System.currentTimeMillis(), it.rowVersion + 1))
            }
        }
        val noFaktur = head.noFakturPotong
        if (head.metodeBayar == "potong_nota" && !noFaktur.isNullOrBlank()) {
            val faktur = db.jualDao().selectHeadByNoTrx(noFaktur) ?: return
            val now = System.currentTimeMillis()
            db.jualDao().upsertHead(
                faktur.copy(sisa = faktur.sisa - arah * (head.totalBayar ?: 0.0), rowVersion = maxOf(now, faktur.rowVersion + 1), isSynced = 0)
            )
        }
    }
}
