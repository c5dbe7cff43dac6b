/*
 * Key handler that sets the list-dialog flag when F5 is pressed.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class ShowListDialogOnF5(
    private val showListDialog: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {
        // Only KeyDown matches, so the KeyUp of F5 is ignored; true marks the event consumed, and
        // false passes every other key on.
        return if (it.type == KeyEventType.KeyDown && it.key == Key.F5) {
            showListDialog.value = true
            true
        } else {
            false
        }
    }
}
