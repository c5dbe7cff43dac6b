/*
 * Toggles the expanded row through a shared MutableState and calls onExpand only when the row is
 * opening, never when it is closing.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.MutableState
import snr.keikopos.models.BeliHeadModel

internal class ExpandItem(
    private val isExpanded: Boolean,
    private val key: String,
    private val onExpand: (BeliHeadModel) -> Unit,
    private val item: BeliHeadModel,
    private val expandedId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // Opening stores this key, which replaces any key already held in expandedId.
        expandedId.value = if (isExpanded) null else key
        if (!isExpanded) {
            onExpand(item)
        }
    }
}
