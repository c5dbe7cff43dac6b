/*
 * Stores split-stock documents as one PecahStockHead row plus PecahStockDetail rows linked by
 * noTrx. History screens page through heads with selectHeads and get the total from countHeads;
 * both use the same filter. To delete a document, softDeleteDetails flags its lines, and the head
 * is written again through upsertHead. selectUnsyncedHeads feeds the sync step.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.PecahStockDetailEntity
import snr.keikopos.db.entities.PecahStockHeadEntity

@Dao
interface PecahStockDao {
    @Upsert
    suspend fun upsertHead(head: PecahStockHeadEntity)

    @Upsert
    suspend fun upsertDetails(details: List<PecahStockDetailEntity>)

    /**
     * Looks up by id regardless of isDeleted, so deleted heads are returned too.
     */
    @Query("SELECT * FROM PecahStockHead WHERE id = :id LIMIT 1")
    suspend fun selectHeadById(id: String): PecahStockHeadEntity?

    /** Dokumen aktif ([isDeleted] 0) atau terhapus (1) yang no/keterangannya cocok pola LIKE [pola]. */
    @Query(
        """SELECT * FROM PecahStockHead WHERE isDeleted = :isDeleted
        AND (:pola = '' OR noTrx LIKE :pola OR IFNULL(keterangan, '') LIKE :pola OR IFNULL(lokasi, '') LIKE :pola)
        ORDER BY tanggal DESC, noTrx DESC LIMIT :limit OFFSET :offset"""
    )
    /**
     * pola goes straight into LIKE, so the caller adds any % wildcards; an empty string turns the
     * text filter off. isDeleted chooses the active (0) or deleted (1) set. Rows are paged by
     * limit and offset, newest tanggal first, with noTrx breaking ties.
     */
    suspend fun selectHeads(pola: String, isDeleted: Int, limit: Int, offset: Int): List<PecahStockHeadEntity>

    /**
     * Uses the same WHERE as selectHeads so page counts match; change both together.
     */
    @Query(
        """SELECT COUNT(*) FROM PecahStockHead WHERE isDeleted = :isDeleted
        AND (:pola = '' OR noTrx LIKE :pola OR IFNULL(keterangan, '') LIKE :pola OR IFNULL(lokasi, '') LIKE :pola)"""
    )
    suspend fun countHeads(pola: String, isDeleted: Int): Int

    /** Baris aktif dokumen [noTrx]: sumber dulu, lalu hasil. */
    @Query("SELECT * FROM PecahStockDetail WHERE noTrx = :noTrx AND isDeleted = 0 ORDER BY urutan")
    suspend fun selectDetails(noTrx: String): List<PecahStockDetailEntity>

    /**
     * Flags only lines that are still active, so lines deleted earlier keep their old rowVersion.
     */
    @Query("UPDATE PecahStockDetail SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE noTrx = :noTrx AND isDeleted = 0")
    suspend fun softDeleteDetails(noTrx: String, rowVersion: Long)

    /**
     * Returns unsynced heads whether or not they are deleted, so deletions are synced too.
     */
    @Query("SELECT * FROM PecahStockHead WHERE isSynced = 0")
    suspend fun selectUnsyncedHeads(): List<PecahStockHeadEntity>
}
