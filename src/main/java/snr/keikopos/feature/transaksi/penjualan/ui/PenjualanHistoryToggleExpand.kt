/*
 * Toggles which history row is expanded through the shared expandedIdDelegate, calling onExpand
 * with the id only when expanding.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.runtime.MutableState

import snr.keikopos.models.JualHeadModel

// Lambda onClick toggle expand
internal class PenjualanHistoryToggleExpand(
    private val isExpanded: Boolean,
    private val item: JualHeadModel,
    private val onExpand: (String) -> Unit,
    private val expandedIdDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Because only one id is stored, expanding this row collapses any other.
        expandedIdDelegate.value = if (isExpanded) null else item.id
        if (!isExpanded) {
            onExpand(item.id)
        }
    }
}
