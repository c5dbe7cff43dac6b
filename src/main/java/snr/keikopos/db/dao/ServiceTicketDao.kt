package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ServiceTicketEntity

@Dao
interface ServiceTicketDao {
    @Upsert
    suspend fun upsertBaris(ticket: ServiceTicketEntity)

    /** Simpan dan tandai untuk dikirim (rowVersion naik, isSynced 0). */
    suspend fun upsert(ticket: ServiceTicketEntity) =
        upsertBaris(ticket.copy(rowVersion = maxOf(System.currentTimeMillis(), ticket.rowVersion + 1), isSynced = 0))

    /** Tiket aktif, terbaru dulu. */
    @Query("SELECT * FROM ServiceTicket WHERE isDeleted = 0 ORDER BY tglMasuk DESC, noTicket DESC")
    suspend fun selectAll(): List<ServiceTicketEntity>

    /** Riwayat: semua tiket termasuk yang dihapus (bisa dipulihkan). */
    @Query("SELECT * FROM ServiceTicket ORDER BY tglMasuk DESC, noTicket DESC")
    suspend fun selectRiwayat(): List<ServiceTicketEntity>

    /** Tiket (termasuk yang dihapus) yang berubah setelah [timestamp]. */
    @Query("SELECT * FROM ServiceTicket WHERE timestamp > :timestamp")
    suspend fun selectAfter(timestamp: Long): List<ServiceTicketEntity>

    @Query("SELECT * FROM ServiceTicket WHERE noTicket = :noTicket LIMIT 1")
    suspend fun selectByNoTicket(noTicket: String): ServiceTicketEntity?
}
