/*
 * Click action for one EDCModel list entry: it passes that item to terapkanEdcKeForm and may close
 * the list dialog.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import snr.keikopos.models.EDCModel

private class EdcItemClick(
    private val terapkanEdcKeForm: (EDCModel) -> Unit,
    private val item: EDCModel,
    private val isWideScreen: State<Boolean>,
    private val showListDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        terapkanEdcKeForm(item)
        // On a narrow screen the list dialog closes after the pick; on a wide screen it stays
        // open.
        if (!isWideScreen.value) {
            showListDialog.value = false
        }
    }
}
