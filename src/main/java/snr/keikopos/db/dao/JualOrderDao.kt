package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.JualOrderDetailEntity
import snr.keikopos.db.entities.JualOrderHeadEntity

/** Jumlah qty baris satu order. */
data class QtyOrder(val noOrder: String, val qty: Double)

/** Sales order: kepala dan barisnya. */
@Dao
interface JualOrderDao {
    @Upsert
    suspend fun upsertHead(head: JualOrderHeadEntity)

    @Upsert
    suspend fun upsertDetails(details: List<JualOrderDetailEntity>)

    @Query("SELECT * FROM JualOrderHead WHERE noOrder = :noOrder LIMIT 1")
    suspend fun selectHeadByNoOrder(noOrder: String): JualOrderHeadEntity?

    /** Order yang belum dihapus, terbaru dulu; [hanyaOpen] 1 = hanya yang belum jadi nota. */
    @Query("SELECT * FROM JualOrderHead WHERE isDeleted = 0 AND (:hanyaOpen = 0 OR status = 'OPEN') ORDER BY tanggal DESC, noOrder DESC")
    suspend fun selectHeads(hanyaOpen: Int): List<JualOrderHeadEntity>

    /**
     * Order bertanggal [dari]..[sampai] yang nomor/kode/nama pelanggan/salesman-nya memuat [cari]
     * (pola LIKE); [status] null = semua status, [hanyaOpen] 1 = hanya OPEN.
     */
    @Query(
        "SELECT * FROM JualOrderHead WHERE isDeleted = 0 AND tanggal BETWEEN :dari AND :sampai " +
            "AND (:status IS NULL OR status = :status) AND (:hanyaOpen = 0 OR status = 'OPEN') " +
            "AND (noOrder LIKE :cari OR IFNULL(customer, '') LIKE :cari OR IFNULL(namaCustomer, '') LIKE :cari " +
            "OR IFNULL(salesman, '') LIKE :cari) ORDER BY tanggal DESC, noOrder DESC"
    )
    suspend fun selectFiltered(cari: String, dari: String, sampai: String, status: String?, hanyaOpen: Int): List<JualOrderHeadEntity>

    /** Jumlah qty (satuan dasar) baris tiap order [noOrders]. */
    @Query("SELECT noOrder, SUM(IFNULL(qty, 0)) AS qty FROM JualOrderDetail WHERE isDeleted = 0 AND noOrder IN (:noOrders) GROUP BY noOrder")
    suspend fun qtyPerOrder(noOrders: List<String>): List<QtyOrder>

    @Query("SELECT * FROM JualOrderDetail WHERE noOrder = :noOrder AND isDeleted = 0 ORDER BY no")
    suspend fun selectDetails(noOrder: String): List<JualOrderDetailEntity>

    @Query("UPDATE JualOrderDetail SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE noOrder = :noOrder AND isDeleted = 0")
    suspend fun softDeleteDetails(noOrder: String, rowVersion: Long)

    @Query("SELECT noOrder FROM JualOrderHead WHERE noOrder LIKE :prefix || '%' ORDER BY noOrder DESC LIMIT 1")
    suspend fun noOrderTerakhir(prefix: String): String?
}
