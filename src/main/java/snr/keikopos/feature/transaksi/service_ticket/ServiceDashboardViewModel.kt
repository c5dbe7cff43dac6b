/*
 * Keeps the service-ticket dashboard state in a Compose state holder that each setter replaces
 * with a copy. load reads tickets and customer devices on a background coroutine. The other
 * methods clear the toast, expand or collapse status groups, and filter tickets by status. Until
 * load finishes, state holds the default ServiceDashboardUiState.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.ServiceTicketEntity

class ServiceDashboardViewModel {
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope's other coroutines.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The getter reads DatabaseHelper.database on every access instead of caching it.
     */
    private val db: KeikoDatabase get() = DatabaseHelper.database
    private var stateHolder = mutableStateOf(ServiceDashboardUiState())
    val state: ServiceDashboardUiState get() = stateHolder.value
    private fun setState(value: ServiceDashboardUiState) { stateHolder.value = value }

    fun load() {
        scope.launch {
            try {
                val tickets = db.serviceTicketDao().selectAll()
                // A failure loading customer devices falls back to an empty list instead of failing the whole load
                val customers = try { db.deviceCustomerDao().selectAll() } catch (_: Exception) { emptyList() }
                setState(state.copy(tickets = tickets, devices = customers, isLoading = false))
            } catch (e: Exception) {
                // If the ticket query fails, the previous tickets and devices stay; only isLoading
                // is cleared.
                println("[ServiceDashboardVM] Error load: ${e.message}")
                setState(state.copy(isLoading = false))
            }
        }
    }

    fun clearToast() { setState(state.copy(toast = null)) }

    /**
     * Flips membership; for example, "open" is absent, so it is added, and a second call removes
     * it.
     */
    fun toggleStatus(status: String) {
        setState(if (status in state.expandedStatus)
            state.copy(expandedStatus = state.expandedStatus - status)
        else
            state.copy(expandedStatus = state.expandedStatus + status)
        )
    }

    /**
     * Matches status strings exactly and recomputes on each call.
     */
    fun ticketsByStatus(status: String): List<ServiceTicketEntity> = state.tickets.filter { it.status == status }
}
