/*
 * Renders one ticket row of a lazy list as a clickable card. The click selects the ticket through
 * the view model, and the row shows a device label looked up in the UI state's device list.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.ServiceTicketEntity
import snr.keikopos.global.CommonSurfaceCard

class TicketItemContent(
    private val items: List<ServiceTicketEntity>,
    private val state: DiagnostikUiState,
    private val viewModel: DiagnostikViewModel,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val ticket = items[index]
        // The label is the matching device's merek and model joined and trimmed. For example,
        // merek null and model "X1" gives "X1". If no device matches, or both values are blank,
        // the label falls back to the ticket's deviceId, then to "".
        val devLabel = state.devices.find { it.id == ticket.deviceId }
            ?.let { "${it.merek ?: ""} ${it.model ?: ""}".trim() }
            .orEmpty()
            .takeIf { it.isNotBlank() }
            ?: ticket.deviceId ?: ""
        CommonSurfaceCard(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            onClick = remember(viewModel, ticket) { SelectTicketAction(viewModel, ticket) },
        ) {
            // Constructs the row content and invokes it right away inside the card.
            TicketRowContent(viewModel, ticket, devLabel)()
        }
    }
}
