/*
 * Click action for one rekanan entry: it loads the item into the shared edit state and switches to
 * edit mode.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import snr.keikopos.models.RekananModel

private class RekananItemClickAction(
    private val item: RekananModel,
    private val rekananItemState: MutableState<RekananModel>,
    private val isEditState: MutableState<Boolean>,
    private val isWideScreenState: State<Boolean>,
    private val showListDialogState: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        rekananItemState.value = item
        isEditState.value = true
        // The list dialog is closed only on a narrow screen; when wide, its flag stays unchanged.
        if (!isWideScreenState.value) {
            showListDialogState.value = false
        }
    }
}
