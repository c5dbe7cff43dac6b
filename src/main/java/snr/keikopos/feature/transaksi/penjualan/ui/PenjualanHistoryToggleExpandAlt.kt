/*
 * Applies the same toggle as the row-click fallback: sets or clears expandedIdDelegate, then
 * notifies onExpand when expanding.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.runtime.MutableState

import snr.keikopos.models.JualHeadModel

// Lambda onClick toggle expand lainnya, perilaku sama
internal class PenjualanHistoryToggleExpandAlt(
    private val isExpanded: Boolean,
    private val item: JualHeadModel,
    private val onExpand: (String) -> Unit,
    private val expandedIdDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // isExpanded is fixed at construction, so repeated calls keep toggling the same direction.
        expandedIdDelegate.value = if (isExpanded) null else item.id
        if (!isExpanded) {
            onExpand(item.id)
        }
    }
}
