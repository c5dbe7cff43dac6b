/*
 * Opens the service ticket detail panel: loads the ticket's items on the view model scope and
 * stores them in state together with the ticket.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

import snr.keikopos.db.entities.ServiceTicketEntity

/** Load detail ticket + items. */
internal fun ServiceTicketViewModel.openDetail(ticket: ServiceTicketEntity) = viewModelScope.launch {
    try {
        // Deleted tickets (isDeleted == 1) read items through selectByTicketTermasukVoid; any
        // other value uses selectByTicket.
        val items = if (ticket.isDeleted == 1) db.ticketItemDao().selectByTicketTermasukVoid(ticket.noTicket)
                    else db.ticketItemDao().selectByTicket(ticket.noTicket)
        state = state.copy(showDetail = true, detailTicket = ticket, detailItems = items)
    } catch (e: Exception) {
        println("[ServiceTicketVM] load detail err: ${e.message}")
        // If the load fails, the panel still opens, showing the ticket with an empty item list.
        state = state.copy(showDetail = true, detailTicket = ticket, detailItems = emptyList())
    }
}
