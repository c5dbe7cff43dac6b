/*
 * Applies the captured BiayaModel to the form, then closes the list dialog unless the screen is
 * wide.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import snr.keikopos.models.BiayaModel

private class TerapkanBiayaAction(
    private val terapkanBiayaKeForm: (BiayaModel) -> Unit,
    private val item: BiayaModel,
    private val wideScreen: State<Boolean>,
    private val showListDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        terapkanBiayaKeForm(item)
        // wideScreen is read at call time, not at construction. On wide screens the dialog state
        // is left as it is.
        if (!wideScreen.value) showListDialog.value = false
    }
}
