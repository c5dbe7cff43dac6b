/*
 * Room access to OrderRestoran: a versioning upsert wrapper and a read of non-deleted orders.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.OrderRestoranEntity

@Dao
interface OrderRestoranDao {
    @Upsert
    suspend fun upsertBaris(order: OrderRestoranEntity)

    /**
     * Sets rowVersion to the larger of now and the old value plus 1, and clears isSynced, before
     * upsertBaris writes the row.
     */
    suspend fun upsert(order: OrderRestoranEntity) =
        upsertBaris(order.copy(rowVersion = maxOf(System.currentTimeMillis(), order.rowVersion + 1), isSynced = 0))

    @Query("SELECT * FROM OrderRestoran WHERE isDeleted = 0")
    suspend fun selectAll(): List<OrderRestoranEntity>
}
