/*
 * Renders one service-ticket row by casting the item at an index, finding its device, and passing
 * ticket-keyed state and actions to ServiceHistoryCard.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.keikopos.db.entities.ServiceTicketEntity

class ServiceHistoryItemContent(
    private val items: List<Any?>,
    private val state: ServiceHistoryUiState,
    private val model: ServiceHistoryViewModel,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the list holds anything but tickets.
        val t = items[index] as ServiceTicketEntity
        val dev = state.devices.firstOrNull { it.id == t.deviceId }
        ServiceHistoryCard(
            t,
            dev,
            state.mekanikList,
            state.expanded.contains(t.noTicket),
            state.itemsByTicket[t.noTicket].orEmpty(),
            remember(model, t) { { model.toggleExpand(t) } },
            remember(model, t) { { model.restoreTicket(t) } },
        )
    }
}
