/*
 * Holds a queue of label print jobs per item code, each with a printed flag. Rows are removed
 * physically rather than soft-deleted.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.LabelQueueEntity

@Dao
interface LabelQueueDao {
    @Upsert
    suspend fun upsert(baris: LabelQueueEntity)

    @Query("SELECT * FROM label_queue ORDER BY createdAt, id")
    suspend fun selectAll(): List<LabelQueueEntity>

    /**
     * If several unprinted rows share the code, any one of them may be returned, since the query
     * has no ORDER BY.
     */
    @Query("SELECT * FROM label_queue WHERE kodeBarang = :kode AND sudahCetak = 0 LIMIT 1")
    suspend fun selectBelumCetak(kode: String): LabelQueueEntity?

    @Query("DELETE FROM label_queue WHERE id = :id")
    suspend fun hapus(id: String)

    @Query("UPDATE label_queue SET qty = :qty WHERE id = :id")
    suspend fun ubahQty(id: String, qty: Int)

    /**
     * Returns how many unprinted rows were removed; printed rows stay.
     */
    @Query("DELETE FROM label_queue WHERE sudahCetak = 0")
    suspend fun hapusBelumCetak(): Int
}
