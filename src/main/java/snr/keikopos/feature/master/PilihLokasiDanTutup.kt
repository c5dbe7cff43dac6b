/*
 * No-argument action that applies the held location to the form, then closes the list dialog
 * unless the screen is wide.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import snr.keikopos.models.LokasiModel

internal class PilihLokasiDanTutup(
    private val terapkanLokasiKeForm: (LokasiModel) -> Unit,
    private val item: LokasiModel,
    private val isWideScreen: State<Boolean>,
    private val showListDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
    terapkanLokasiKeForm(item)
    // On wide screens the list stays open.
    if (!lokasiIsWideScreen(isWideScreen)) setLokasiShowListDialog(showListDialog, false)
}

}
