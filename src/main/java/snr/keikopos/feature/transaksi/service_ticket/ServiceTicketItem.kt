/*
 * Renders one ticket row of a lazy list by taking the ticket at an index, finding its device in
 * the UI state and passing both to ServiceTicketCard. Each card action calls the view model,
 * except unservice, which only writes the ticket into the shared deleteTarget state.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.db.entities.ServiceTicketEntity

class ServiceTicketItem(
    private val items: List<ServiceTicketEntity>,
    private val state: ServiceTicketUiState,
    private val viewModel: ServiceTicketViewModel,
    private val deleteTarget: MutableState<ServiceTicketEntity?>
) {
    /**
     * Declared as a LazyItemScope extension, so it can only be called inside a lazy list item
     * block.
     */
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // index must lie within items, otherwise this throws IndexOutOfBoundsException.
        val t = items[index]
        // dev is null when no device matches deviceId; with duplicate ids the first match wins.
        val dev = state.devices.find { it.id == t.deviceId }

        // Callbacks are remembered per ticket so the card does not recompose on every pass
        ServiceTicketCard(
            t = t, device = dev,
            onStartService = remember(viewModel, t) { { viewModel.startService(t) } },
            onComplete = remember(viewModel, t) { { viewModel.complete(t) } },
            onUnservice = remember(t) { { deleteTarget.value = t } },
            onPickup = remember(viewModel, t) { { viewModel.pickup(t) } },
            onCancel = remember(viewModel, t) { { reason: String -> viewModel.cancel(t, reason) } },
            onCheckout = remember(viewModel, t) { { viewModel.checkout(t) } }
        )
    }
}
