/*
 * Renders one checklist row of a lazy list. The item at the given index becomes a card: its edit
 * callback opens the view model's editor for that item, and its delete callback only stores the
 * item in a shared state for other code to act on.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.db.entities.DiagnostikChecklistEntity

class ChecklistItemContent(
    private val items: List<DiagnostikChecklistEntity>,
    private val viewModel: DiagnostikViewModel,
    private val deleteTarget: MutableState<DiagnostikChecklistEntity?>,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val item = items[index]
        // Each callback is remembered against its inputs, so recomposition reuses the same action
        // until the item or view model changes.
        DiagnostikItemCard(
            item = item,
            onEdit = remember(viewModel, item) { OpenEditAction(viewModel, item) },
            onDelete = remember(item) { DeleteItemAction(item, deleteTarget) },
        )
    }
}
