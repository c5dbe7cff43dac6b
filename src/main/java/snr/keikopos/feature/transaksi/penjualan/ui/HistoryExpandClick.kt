/*
 * Click handler that toggles the shared expanded-id state between this row's id and null, and
 * calls onExpand only when the row opens.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.runtime.MutableState
import snr.keikopos.models.JualHeadModel

private class HistoryExpandClick(
    private val isExpanded: Boolean,
    private val item: JualHeadModel,
    private val onExpand: (String) -> Unit,
    private val expandedIdDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        expandedIdDelegate.value = if (isExpanded) null else item.id
        if (!isExpanded) onExpand(item.id)
    }
}
