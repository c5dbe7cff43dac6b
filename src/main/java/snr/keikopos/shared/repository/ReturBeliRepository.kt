package snr.keikopos.shared.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.QtySudahDiretur
import snr.keikopos.db.dao.geserStok
import snr.keikopos.db.dao.tandaiStatus
import snr.keikopos.db.entities.ReturBeliHeadEntity
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.models.ReturBeliModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel

/**
 * Retur penjualan di DB tenant. Menyimpan retur mengeluarkan stok tiap baris dari lokasinya; retur
 * "potong_nota" memotong sisa hutang nota beli asalnya. Menghapus retur membalik keduanya,
 * memulihkannya memberlakukannya lagi.
 */
class ReturBeliRepository(private val db: KeikoDatabase) {
    private val dao get() = db.returBeliDao()

    /** Kepala retur yang tidak terhapus (dibaca proses jurnal). */
    val returBeliFlow: Flow<List<ReturBeliHeadModel>> get() = dao.getAllHeads().map { l -> l.map { it.toModel() } }

    /** Qty yang sudah diretur dari nota asal [noFaktur] oleh retur yang berlaku (yang terhapus tidak dihitung). */
    suspend fun qtySudahDiretur(noFaktur: String): List<QtySudahDiretur> = dao.qtySudahDiretur(noFaktur)

    suspend fun getDetails(noTrx: String): List<ReturBeliModel> = dao.selectDetails(noTrx).map { it.toModel() }

    /** Riwayat retur bertanggal [dateFrom]..[dateTo]: yang berlaku, atau yang terhapus bila [showDeleted]. */
    suspend fun getPagedHistory(
        keyword: String, page: Int, pageSize: Int, dateFrom: String, dateTo: String, showDeleted: Boolean,
    ): PagedResultModel<ReturBeliHeadModel> {
        val cari = keyword.trim().let { if (it.isEmpty()) "" else "%$it%" }
        val sampai = if (dateTo.length == 10) "$dateTo 23:59:59" else dateTo
        val terhapus = if (showDeleted) 1 else 0
        val data = dao.searchHeads(cari, dateFrom, sampai, terhapus, pageSize, (page - 1).coerceAtLeast(0) * pageSize)
        return PagedResultModel(data.map { it.toModel() }, dao.countHeads(cari, dateFrom, sampai, terhapus), page, pageSize)
    }

    /** Simpan retur [head] dengan [details]; nomor yang sama tidak boleh disimpan dua kali. */
    suspend fun saveTransaction(head: ReturBeliHeadModel, details: List<ReturBeliModel>): ReturBeliHeadModel {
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

    /** Hapus retur [noTrx]: stoknya masuk lagi dan potongan hutangnya dikembalikan. */
    suspend fun deleteTransaction(noTrx: String): Boolean = tandai(noTrx, 1)

    /** Pulihkan retur terhapus [noTrx]: stok dan potongan hutangnya berlaku lagi. */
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
     * Stok baris retur (juga stok variannya) keluar ([arah] 1, unitnya HABIS) atau masuk lagi (-1,
     * unitnya TERSEDIA lagi); begitu juga potongan sisa nota asal.
     */
    private suspend fun berlakukan(head: ReturBeliHeadEntity, arah: Int) {
        for (d in dao.selectDetails(head.noTrx)) {
            val kode = d.kodeBarang ?: continue
            db.stockDao().geserStok(kode, d.lokasi ?: head.lokasi.orEmpty(), -arah * (d.qty ?: 0.0))
            db.barangUnitDao().tandaiStatus(d.unitId, if (arah > 0) "HABIS" else "TERSEDIA")
            d.varianId?.let { db.barangVarianDao().selectById(it) }?.let {
                db.barangVarianDao().updateStok(it.id, it.stok - arah * (d.qty ?: 0.0), maxOf(System.currentTimeMillis(), it.rowVersion + 1))
            }
        }
        val noFaktur = head.noFakturPotong
        if (head.metodeBayar == "potong_nota" && !noFaktur.isNullOrBlank()) {
            val faktur = db.beliDao().selectHeadByNoTrx(noFaktur) ?: return
            val now = System.currentTimeMillis()
            val sisa = (faktur.sisa ?: 0.0) - arah * (head.totalBayar ?: 0.0)
            db.beliDao().upsertHead(
                faktur.copy(sisa = sisa, isHutangLunas = if (sisa > 0.0) 0 else 1, rowVersion = maxOf(now, faktur.rowVersion + 1), isSynced = 0)
            )
        }
    }
}
