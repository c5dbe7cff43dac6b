/*
 * Holds the service ticket history screen state as Compose state and fills it from the local
 * database on a background coroutine scope. load reads tickets, devices and mechanics in one pass.
 * The filter setters only store values, and filteredTickets applies them each time it is called.
 * restoreTicket writes to the database and then calls load again, while toggleExpand caches each
 * ticket's items by noTicket. Every database call runs inside scope.launch, and failures are
 * printed or shown as toast text.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.ServiceTicketEntity
import snr.keikopos.services.BackgroundSyncManager

class ServiceHistoryViewModel {

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later load, restore or
     * expand calls still run.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    var state by mutableStateOf(ServiceHistoryUiState())
        private set

    private fun db(): KeikoDatabase = DatabaseHelper.database

    fun load() {
        scope.launch {
            try {
                val tickets = db().serviceTicketDao().selectRiwayat()
                // Device and mechanic lookups fall back to empty lists, so their failure still
                // shows tickets; only a selectRiwayat failure reaches the outer catch and keeps
                // the previous lists.
                val devices = try { db().deviceCustomerDao().selectAll() } catch (_: Exception) { emptyList() }
                val mekanik = try { db().mekanikDao().selectAll() } catch (_: Exception) { emptyList() }
                state = state.copy(tickets = tickets, devices = devices, mekanikList = mekanik, isLoading = false)
            } catch (e: Exception) {
                println("[ServiceHistoryVM] Error load: ${e.message}")
                // isLoading is cleared even on failure, so the screen does not stay in its loading
                // state.
                state = state.copy(isLoading = false)
            }
        }
    }

    fun clearToast() { state = state.copy(toast = null) }

    /** Pulihkan tiket yang di-soft-delete: upsert entity dgn isDeleted=0 + restorasi item-nya. */
    fun restoreTicket(ticket: ServiceTicketEntity) {
        scope.launch {
            try {
                val now = System.currentTimeMillis()
                db().serviceTicketDao().upsert(
                    ticket.copy(updatedAt = now, isDeleted = 0, syncStatus = 0)
                )
                // Items are restored with the same timestamp as the ticket upsert.
                db().ticketItemDao().restoreByNoTicket(ticket.noTicket, now)
                BackgroundSyncManager.triggerMasterSync()
                state = state.copy(toast = "Tiket ${ticket.noTicket} dipulihkan")
                // load launches its own coroutine, so the toast is set before the refreshed list
                // arrives.
                load()
            } catch (e: Exception) {
                println("[ServiceHistoryVM] restore err: ${e.message}")
                state = state.copy(toast = "Gagal memulihkan tiket: ${e.message}")
            }
        }
    }

    fun setFilterDevice(deviceId: String) { state = state.copy(filterDeviceId = deviceId) }
    fun setFilterStatus(status: String) { state = state.copy(filterStatus = status) }
    fun setTglAwal(v: String) { state = state.copy(tglAwal = v) }
    fun setTglAkhir(v: String) { state = state.copy(tglAkhir = v) }

    fun filteredTickets(): List<ServiceTicketEntity> {
        val s = state
        return s.tickets.filter {
            (s.filterDeviceId.isBlank() || it.deviceId == s.filterDeviceId) &&
            (s.filterStatus.isBlank() || it.status == s.filterStatus) &&
            dateInRange(it.tglMasuk?.take(10), s.tglAwal, s.tglAkhir)
        }
    }

    /**
     * Bounds are inclusive and a blank bound is open; a null or blank date always passes. The
     * plain string comparison orders correctly only when both sides share one fixed-width,
     * most-significant-first format.
     */
    private fun dateInRange(date: String?, awal: String, akhir: String): Boolean {
        if (date.isNullOrBlank()) return true
        if (awal.isNotBlank() && date < awal) return false
        if (akhir.isNotBlank() && date > akhir) return false
        return true
    }

    fun toggleExpand(ticket: ServiceTicketEntity) {
        scope.launch {
            try {
                // A second tap collapses without a query, but the cached items stay in
                // itemsByTicket.
                if (state.expanded.contains(ticket.noTicket)) {
                    state = state.copy(expanded = state.expanded - ticket.noTicket)
                    return@launch
                }
                // Deleted tickets use the query variant that also returns voided items.
                val items = if (ticket.isDeleted == 1) {
                    db().ticketItemDao().selectByTicketTermasukVoid(ticket.noTicket)
                } else {
                    db().ticketItemDao().selectByTicket(ticket.noTicket)
                }
                state = state.copy(
                    expanded = state.expanded + ticket.noTicket,
                    itemsByTicket = state.itemsByTicket + (ticket.noTicket to items)
                )
                // An empty result still expands the ticket; the toast only explains why it shows
                // nothing.
                if (items.isEmpty()) {
                    state = state.copy(toast = "Tiket ${ticket.noTicket} tidak punya item")
                }
            } catch (e: Exception) {
                println("[ServiceHistoryVM] expand err: ${e.message}")
                state = state.copy(toast = "Gagal memuat detail tiket: ${e.message}")
            }
        }
    }
}
