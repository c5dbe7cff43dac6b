/*
 * Wraps clearing of the edited detail id as a reusable no-argument callback, setting
 * editingDetailIdState to null.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState

data class CekJurnalClearEditingDetailIdAction(
    private val editingDetailIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        setEditingDetailId(editingDetailIdState, id = null)
    }
}
