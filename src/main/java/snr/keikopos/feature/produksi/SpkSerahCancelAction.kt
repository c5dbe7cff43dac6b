/*
 * Ends an inline serah edit by setting the edited row's id to null.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState

internal class SpkSerahCancelAction(
    private val editingSerahIdState: MutableState<String?>,
) : () -> Unit {

    override fun invoke() {
        writeEditingSerahId(editingSerahIdState, null)
    }
}
