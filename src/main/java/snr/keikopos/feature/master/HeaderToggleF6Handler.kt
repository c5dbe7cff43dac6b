/*
 * Key handler that expands the header on F6. It only ever sets the shared headerExpanded state to
 * true and never sets it back to false.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class HeaderToggleF6Handler(
    private val headerExpanded: MutableState<Boolean>,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only KeyDown matches, so the matching KeyUp falls through and returns false.
        if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.F6) {
            headerExpanded.value = true
            // True reports the event as handled. Every other key or event type returns false.
            return true
        }
        return false
    }
}
