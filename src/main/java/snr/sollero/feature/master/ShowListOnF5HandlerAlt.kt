/*
 * Function object over KeyEvent sharing a MutableState flag: only an F5 key-down sets it true and
 * is reported consumed, and nothing here ever resets it.
 */
package snr.sollero.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Opens the list dialog when F5 is pressed down. */
class ShowListOnF5HandlerAlt(
    private val showListDialog: MutableState<Boolean>
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        // Both checks must hold, so releasing F5 or pressing another key returns false and the
        // state stays untouched.
        return if (
            event.type == androidx.compose.ui.input.key.KeyEventType.KeyDown &&
            event.key == androidx.compose.ui.input.key.Key.F5
        ) {
            showListDialog.value = true
            true
        } else false
    }
}
