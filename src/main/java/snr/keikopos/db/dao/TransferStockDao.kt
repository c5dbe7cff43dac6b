/*
 * Saves stock transfer documents as a head with detail lines and lists them by date range. Detail
 * lines are soft deleted per document.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.TransferStockDetailEntity
import snr.keikopos.db.entities.TransferStockHeadEntity

@Dao
interface TransferStockDao {
    @Upsert
    suspend fun upsertHead(head: TransferStockHeadEntity)

    @Upsert
    suspend fun upsertDetails(details: List<TransferStockDetailEntity>)

    @Query("SELECT * FROM TransferStockHead WHERE noTrx = :noTrx LIMIT 1")
    suspend fun selectHeadByNoTrx(noTrx: String): TransferStockHeadEntity?

    /** Dokumen dengan tanggal di [dari, sampai], terbaru dulu; [isDeleted] 1 = yang terhapus saja. */
    @Query(
        """SELECT * FROM TransferStockHead WHERE isDeleted = :isDeleted
        AND tanggal >= :dari AND tanggal <= :sampai ORDER BY tanggal DESC, noTrx DESC"""
    )
    /**
     * isDeleted is matched exactly, so 0 lists active documents and 1 lists deleted ones, never
     * both. Dates are compared as text and include both ends.
     */
    suspend fun selectHeads(isDeleted: Int, dari: String, sampai: String): List<TransferStockHeadEntity>

    /** Baris aktif dokumen [noTrx], urut idx. */
    @Query("SELECT * FROM TransferStockDetail WHERE noTrx = :noTrx AND isDeleted = 0 ORDER BY idx")
    suspend fun selectDetails(noTrx: String): List<TransferStockDetailEntity>

    /**
     * Marks only active lines, so lines deleted earlier keep their rowVersion.
     */
    @Query("UPDATE TransferStockDetail SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE noTrx = :noTrx AND isDeleted = 0")
    suspend fun softDeleteDetails(noTrx: String, rowVersion: Long)
}
