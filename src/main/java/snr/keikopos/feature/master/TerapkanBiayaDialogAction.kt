/*
 * Copies the captured BiayaModel into the form through the callback, then hides the list dialog on
 * narrow screens.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import snr.keikopos.models.BiayaModel

private class TerapkanBiayaDialogAction(
    private val terapkanBiayaKeForm: (BiayaModel) -> Unit,
    private val item: BiayaModel,
    private val wideScreen: State<Boolean>,
    private val showListDialog: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        terapkanBiayaKeForm(item)
        // The form is filled first, then the dialog closes. On wide screens showListDialog is
        // never touched.
        if (!wideScreen.value) showListDialog.value = false
    }
}
