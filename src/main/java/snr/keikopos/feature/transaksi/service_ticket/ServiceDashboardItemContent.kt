/*
 * Renders one lazy-grid cell per status: a summary card with the ticket count and summed cost,
 * then, if the UI state marks the status expanded, one card per ticket labelled with its device.
 * invoke maps the grid index to a status, gets that status's tickets from the view model and hands
 * the card a toggle action.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonSurfaceCard

class ServiceDashboardItemContent(
    private val items: List<String>,
    private val viewModel: ServiceDashboardViewModel,
    private val state: ServiceDashboardUiState
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        val status = items[index]
        val ticketsInStatus = viewModel.ticketsByStatus(status)
        val isExpanded = status in state.expandedStatus
        val totalBiaya = ticketsInStatus.sumOf { it.totalBiaya }

        val statusColor = statusColor(status)
        // Keyed on viewModel and status, so recompositions reuse the same toggle object until
        // either one changes.
        val toggleAction = remember(viewModel, status) { StatusToggleAction(viewModel, status) }

        StatusCard(
            status = status,
            count = ticketsInStatus.size,
            totalBiaya = totalBiaya,
            statusColor = statusColor,
            isExpanded = isExpanded,
            onToggle = toggleAction
        )

        // An expanded status with no tickets shows only its summary card.
        if (isExpanded && ticketsInStatus.isNotEmpty()) {
            Column(modifier = Modifier.padding(top = 4.dp)) {
                ticketsInStatus.forEach { ticket ->
                    val device = state.devices.find { it.id == ticket.deviceId }
                    val deviceLabel = device?.let { "${it.merek ?: ""} ${it.model ?: ""}" } ?: ""
                    // The label joins merek and model. If it is blank or no device matches, it
                    // falls back to the ticket's deviceId, then to an empty string.
                    val deviceName = deviceLabel.trim().ifBlank { null } ?: ticket.deviceId ?: ""

                    CommonSurfaceCard(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 2.dp)
                    ) {
                        TicketDeviceContent(deviceName = deviceName, ticket = ticket)
                    }
                }
            }
        }
    }
}
