/*
 * Turns an Enter key release into a confirm call and reports whether the key event was handled.
 */
package snr.keikopos.feature.shared

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class EnterKeyConfirmHandler(
    private val onConfirm: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only the key-up event counts, so one press confirms once rather than on both down and
        // up.
        if (keyEvent.key == Key.Enter && keyEvent.type == KeyEventType.KeyUp) {
            onConfirm()
            return true
        }
        // Returning false leaves every other key event to other handlers.
        return false
    }
}
