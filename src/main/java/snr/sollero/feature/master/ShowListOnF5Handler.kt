/*
 * Works as a (KeyEvent) -> Boolean function object: an F5 key-down raises the shared dialog flag
 * and returns true to mark the event consumed; this class never sets the flag to false.
 */
package snr.sollero.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Opens the list dialog when F5 is pressed down. */
class ShowListOnF5Handler(
    private val showListDialog: MutableState<Boolean>
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        // Key-up events and other keys return false so they pass on to other handlers; a repeated
        // F5 down just sets true again.
        return if (
            event.type == androidx.compose.ui.input.key.KeyEventType.KeyDown &&
            event.key == androidx.compose.ui.input.key.Key.F5
        ) {
            showListDialog.value = true
            true
        } else false
    }
}
