/*
 * Saves checklist rows for a service ticket and reads them back in urutan order, skipping
 * soft-deleted rows.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.DiagnostikChecklistEntity

@Dao
interface DiagnostikChecklistDao {
    @Upsert
    suspend fun upsertBaris(item: DiagnostikChecklistEntity)

    /**
     * Marks the row unsynced and sets rowVersion to the larger of the clock and old version + 1,
     * so a save never lowers the version; e.g. old 5000 and clock 4000 give 5001.
     */
    suspend fun upsert(item: DiagnostikChecklistEntity) =
        upsertBaris(item.copy(rowVersion = maxOf(System.currentTimeMillis(), item.rowVersion + 1), isSynced = 0))

    @Query("SELECT * FROM DiagnostikChecklist WHERE noTicket = :noTicket AND isDeleted = 0 ORDER BY urutan")
    suspend fun selectByTicket(noTicket: String): List<DiagnostikChecklistEntity>
}
