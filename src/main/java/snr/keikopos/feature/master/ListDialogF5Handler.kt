/*
 * Key handler that opens the list dialog on F5. It only ever sets the shared showListDialog state
 * to true and never sets it to false.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class ListDialogF5Handler(
    private val showListDialog: MutableState<Boolean>,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only KeyDown matches, so the matching KeyUp falls through and returns false.
        if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.F5) {
            showListDialog.value = true
            // True reports the event as handled. Other keys and event types return false.
            return true
        }
        return false
    }
}
