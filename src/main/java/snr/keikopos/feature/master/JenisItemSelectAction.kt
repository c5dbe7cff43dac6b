package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import snr.keikopos.models.JenisModel

/**
 * Applies the picked item to the form first, so the form is filled before a narrow-screen dialog
 * closes.
 */
internal class JenisItemSelectAction(private val terapkanJenisKeForm: (JenisModel) -> Unit, private val item: JenisModel, private val isWideScreenDelegate: State<Boolean>, private val showListDialogDelegate: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        this.terapkanJenisKeForm(this.item)
        // On narrow screens the list is shown in a dialog, which closes after a pick
        if (!this.isWideScreenDelegate.value) {
            this.showListDialogDelegate.value = false
        }
    }
}
