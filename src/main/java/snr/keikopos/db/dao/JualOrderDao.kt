package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.JualOrderDetailEntity
import snr.keikopos.db.entities.JualOrderHeadEntity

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

    @Query("SELECT * FROM JualOrderDetail WHERE noOrder = :noOrder AND isDeleted = 0 ORDER BY no")
    suspend fun selectDetails(noOrder: String): List<JualOrderDetailEntity>

    @Query("UPDATE JualOrderDetail SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE noOrder = :noOrder AND isDeleted = 0")
    suspend fun softDeleteDetails(noOrder: String, rowVersion: Long)

    @Query("SELECT noOrder FROM JualOrderHead WHERE noOrder LIKE :prefix || '%' ORDER BY noOrder DESC LIMIT 1")
    suspend fun noOrderTerakhir(prefix: String): String?
}
