/*
 * Room access to Reservasi: a versioning upsert and a list of open bookings.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ReservasiEntity

@Dao
interface ReservasiDao {
    @Upsert
    suspend fun upsertBaris(reservasi: ReservasiEntity)

    /**
     * Sets rowVersion to the larger of now and the old value plus 1, and clears isSynced, before
     * upsertBaris writes the row.
     */
    suspend fun upsert(reservasi: ReservasiEntity) =
        upsertBaris(reservasi.copy(rowVersion = maxOf(System.currentTimeMillis(), reservasi.rowVersion + 1), isSynced = 0))

    /** Reservasi yang belum selesai/batal, urut tanggal dan jam. */
    @Query("SELECT * FROM Reservasi WHERE isDeleted = 0 AND status NOT IN ('SELESAI', 'BATAL') ORDER BY tanggal, jam")
    suspend fun selectAktif(): List<ReservasiEntity>
}
