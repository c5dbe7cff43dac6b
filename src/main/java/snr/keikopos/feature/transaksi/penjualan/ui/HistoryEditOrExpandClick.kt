/*
 * Click handler for a history row. It opens the row for editing by its original index, or, when no
 * edit handler is given, toggles which row is expanded through the shared expanded-id state.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState
import snr.keikopos.models.JualHeadModel

private class HistoryEditOrExpandClick(
    private val onEdit: ((Int) -> Unit)?,
    private val thisColumn: ColumnScope,
    private val idxAsli: Int,
    private val isExpanded: Boolean,
    private val item: JualHeadModel,
    private val onExpand: (String) -> Unit,
    private val expandedIdDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        val c = onEdit
        if (c != null) {
            // A negative index is dropped, so the click neither edits nor expands.
            if (idxAsli >= 0) c(idxAsli)
        } else {
            // Without an edit handler the click toggles the expanded row instead
            expandedIdDelegate.value = if (isExpanded) null else item.id
            if (!isExpanded) onExpand(item.id)
        }
    }
}
