/*
 * Handles a history row click by choosing between editing and expanding; while onEdit is set, the
 * expand state is left untouched.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.MutableState

import snr.keikopos.models.JualHeadModel

// onClick baris: panggil onEdit bila ada, selain itu toggle expand item.
internal class PenjualanHistoryRowClick(
    private val onEdit: ((Int) -> Unit)?,
    private val thisColumn: ColumnScope,
    private val index: Int,
    private val isExpanded: Boolean,
    private val item: JualHeadModel,
    private val onExpand: (String) -> Unit,
    private val expandedIdDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (onEdit != null) {
            onEdit.invoke(index)
        } else {
            // Only one id is stored, so a collapsed row sets its own id (replacing any other) and
            // an expanded row clears the value to null.
            expandedIdDelegate.value = if (isExpanded) null else item.id
            // onExpand fires only when expanding, never when collapsing.
            if (!isExpanded) {
                onExpand(item.id)
            }
        }
    }
}
