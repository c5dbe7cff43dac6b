package snr.keikopos.shared.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.JualOrderDetailEntity
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.toOrderDetail

/**
 * Sales order (pesanan pelanggan) di DB tenant. Order tidak menggeser stok; stok baru berkurang
 * saat order diambil jadi nota penjualan (lihat [JualRepository.saveJual]).
 */
class JualOrderRepository(private val db: KeikoDatabase) {
    companion object {
        /** Jumlah qty per nomor order dari pemuatan daftar terakhir ([getFiltered]). */
        internal val qtyPerOrder = java.util.concurrent.ConcurrentHashMap<String, Double>()
    }

    private val dao get() = db.jualOrderDao()

    /** Nomor order berikutnya hari ini: SO-yyMMdd-0001, … */
    suspend fun nextNoOrder(): String {
        val prefix = "SO-" + LocalDate.now().format(DateTimeFormatter.ofPattern("yyMMdd")) + "-"
        val akhir = dao.noOrderTerakhir(prefix)?.removePrefix(prefix)?.toIntOrNull() ?: 0
        return prefix + (akhir + 1).toString().padStart(4, '0')
    }

    /** Order yang belum dihapus, terbaru dulu; [hanyaOpen] hanya yang belum jadi nota. */
    suspend fun getOrders(hanyaOpen: Boolean = false): List<JualOrderHeadEntity> = dao.selectHeads(if (hanyaOpen) 1 else 0)

    suspend fun getOrder(noOrder: String): JualOrderHeadEntity? = dao.selectHeadByNoOrder(noOrder)

    suspend fun getDetails(noOrder: String): List<JualOrderDetailEntity> = dao.selectDetails(noOrder)

    /** Simpan order [head] dengan baris keranjang [items] (order bernomor sama diganti barisnya). */
    suspend fun saveOrder(head: JualOrderHeadEntity, items: List<JualDetailModel>): JualOrderHeadEntity {
        require(items.isNotEmpty()) { "Keranjang masih kosong." }
        val now = System.currentTimeMillis()
        val simpan = head.copy(
            subTotal = items.sumOf { it.subTotal ?: 0.0 },
            total = items.sumOf { it.subTotal ?: 0.0 } - head.discount,
            rowVersion = maxOf(now, head.rowVersion + 1),
            isSynced = 0,
        )
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                val lama = dao.selectHeadByNoOrder(head.noOrder)
                require(lama == null || lama.status == "OPEN") { "Order ${head.noOrder} sudah jadi nota ${lama?.noTrx}." }
                dao.softDeleteDetails(head.noOrder, now)
                dao.upsertHead(simpan.copy(id = lama?.id ?: simpan.id))
                dao.upsertDetails(items.mapIndexed { i, d -> d.toOrderDetail(head.noOrder, i + 1).copy(rowVersion = now) })
            }
        }
        return simpan
    }

    /**
     * Order bertanggal [dateFrom]..[dateTo] yang memuat [search] (nomor, pelanggan, salesman);
     * [status] null = semua (CLOSE/TERKIRIM = yang sudah jadi nota), [onlyOpen] hanya OPEN. Jumlah
     * qty tiap order dicatat untuk [jumlahQtyOrder].
     */
    suspend fun getFiltered(search: String, dateFrom: String, dateTo: String, status: String?, onlyOpen: Boolean): List<JualOrderHeadEntity> {
        val statusDb = when (status?.uppercase()) {
            "CLOSE", "TERKIRIM" -> "CLOSED"
            else -> status
        }
        val daftar = dao.selectFiltered("%$search%", dateFrom, dateTo, statusDb, if (onlyOpen) 1 else 0)
        if (daftar.isNotEmpty()) dao.qtyPerOrder(daftar.map { it.noOrder }).forEach { qtyPerOrder[it.noOrder] = it.qty }
        return daftar
    }

    /** Hapus order yang belum jadi nota. */
    suspend fun deleteOrder(noOrder: String) {
        val now = System.currentTimeMillis()
        val lama = dao.selectHeadByNoOrder(noOrder) ?: return
        require(lama.status == "OPEN") { "Order $noOrder sudah jadi nota ${lama.noTrx}." }
        dao.upsertHead(lama.copy(isDeleted = 1, isSynced = 0, rowVersion = maxOf(now, lama.rowVersion + 1)))
        dao.softDeleteDetails(noOrder, now)
    }
}
