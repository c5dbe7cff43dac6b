/*
 * Requests focus on the supplied FocusRequester when Enter or numpad Enter is pressed down, and
 * consumes that event.
 */
package snr.keikopos.feature

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class EnterKeyFocusHandler(
    private val passwordFocus: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown matches, so the KeyUp of the same press returns false and passes on to
        // other handlers.
        return if (event.type == KeyEventType.KeyDown &&
            (event.key == Key.Enter || event.key == Key.NumPadEnter)
        ) {
            passwordFocus.requestFocus()
            true
        } else {
            false
        }
    }
}
