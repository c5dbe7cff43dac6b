/*
 * Turns key events into a back action: only an Escape key-up calls the callback and reports the
 * event as consumed.
 */
package snr.sollero.feature.tools

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Tombol ESC yang dilepas memanggil handleBack. */
internal class EscapeKeyHandler(
    private val handleBack: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.key == Key.Escape && event.type == KeyEventType.KeyUp) {
            handleBack()
            return true
        }
        // Escape key-down and every other key return false, leaving the event unconsumed.
        return false
    }
}
