/*
 * Stores service ticket items. Writes through upsert mark items as unsynced with a higher
 * rowVersion, and a ticket's deleted items can be restored together.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.TicketItemEntity

@Dao
interface TicketItemDao {
    @Upsert
    suspend fun upsertBaris(item: TicketItemEntity)

    suspend fun upsert(item: TicketItemEntity) =
        upsertBaris(item.copy(rowVersion = maxOf(System.currentTimeMillis(), item.rowVersion + 1), isSynced = 0))

    @Query("SELECT * FROM TicketItem WHERE noTicket = :noTicket AND isDeleted = 0 ORDER BY urutan")
    suspend fun selectByTicket(noTicket: String): List<TicketItemEntity>

    /** Termasuk item yang ikut dihapus bersama tiketnya. */
    @Query("SELECT * FROM TicketItem WHERE noTicket = :noTicket ORDER BY urutan")
    suspend fun selectByTicketTermasukVoid(noTicket: String): List<TicketItemEntity>

    @Query(
        """UPDATE TicketItem SET isDeleted = 0, syncStatus = 0, timestamp = :now, isSynced = 0,
        rowVersion = MAX(:now, rowVersion + 1) WHERE noTicket = :noTicket AND isDeleted = 1""",
    )
    /**
     * Revives only the ticket's deleted items, resetting syncStatus and stamping timestamp with
     * now. rowVersion becomes MAX(now, rowVersion + 1), so it still rises when the clock lags.
     */
    suspend fun restoreByNoTicket(noTicket: String, now: Long)
}
