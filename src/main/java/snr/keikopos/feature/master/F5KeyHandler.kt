/*
 * Key listener that opens the list dialog when F5 is pressed.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class F5KeyHandler(private val showListDialog: MutableState<Boolean>) :
    (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only the key-down event matches. The F5 key-up and every other key return false and stay
        // available to other handlers, while true marks the F5 press as consumed.
        if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.F5) {
            showListDialog.value = true
            return true
        }
        return false
    }
}
