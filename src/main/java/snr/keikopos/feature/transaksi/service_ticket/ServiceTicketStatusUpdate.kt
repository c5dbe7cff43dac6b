/*
 * Changes a service ticket's status, saves the ticket again as unsynced, starts a background
 * master sync and reloads the list. The SELESAI and DIAMBIL statuses set tglSelesai to the current
 * local time; every other status keeps the ticket's existing value.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Date

import snr.keikopos.db.entities.ServiceTicketEntity
import snr.keikopos.services.BackgroundSyncManager

/**
 * Update status ticket — ganti status + auto-set tglSelesai bila SELESAI/DIAMBIL.
 */
internal fun ServiceTicketViewModel.updateStatus(ticket: ServiceTicketEntity, newStatus: String) = viewModelScope.launch {
    try {
        val now = System.currentTimeMillis()
        val tglSelesai = when (newStatus) {
            "SELESAI", "DIAMBIL" -> SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
            else -> ticket.tglSelesai
        }
        // A new updatedAt and syncStatus 0 mark the row as changed, so the next sync picks it up.
        db.serviceTicketDao().upsert(ticket.copy(
            statusService = newStatus,
            tglSelesai = tglSelesai,
            updatedAt = now, syncStatus = 0,
        ))
        // Trigger sync master di background.
        BackgroundSyncManager.triggerMasterSync()
        // The success message also goes through errorMsg, so the UI shows the result the same way
        // as a failure.
        state = state.copy(errorMsg = "Status diubah ke $newStatus")
        load()
    } catch (e: Exception) {
        println("[ServiceTicketVM] updateStatus err: ${e.message}")
        state = state.copy(errorMsg = "Gagal update status: ${e.message}")
    }
}
