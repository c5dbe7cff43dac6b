/*
 * Room access to OrderItemNote, where upsert stamps a fresh version before writing.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Upsert
import snr.keikopos.db.entities.OrderItemNoteEntity

@Dao
interface OrderItemNoteDao {
    @Upsert
    suspend fun upsertBaris(note: OrderItemNoteEntity)

    /**
     * Example: with a stored rowVersion of 5000 and a clock reading of 4000, the new value is
     * 5001. The version therefore rises even if the clock lags, and isSynced resets to 0.
     */
    suspend fun upsert(note: OrderItemNoteEntity) =
        upsertBaris(note.copy(rowVersion = maxOf(System.currentTimeMillis(), note.rowVersion + 1), isSynced = 0))
}
