/*
 * Key handler that moves focus to the next field when the numeric keypad Enter key is pressed, and
 * leaves every other key event alone.
 */
package snr.keikopos.feature.produksi

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class RekananEnterKeyHandler(private val focusManager: FocusManager) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only KeyDown matches, so releasing the key does not move focus twice; the main Enter key
        // is not handled here.
        return if (
            keyEvent.type == KeyEventType.KeyDown &&
            keyEvent.key == Key.NumPadEnter
        ) {
            focusManager.moveFocus(FocusDirection.Next)
            // True marks the event consumed; false lets other handlers receive it.
            true
        } else {
            false
        }
    }
}
