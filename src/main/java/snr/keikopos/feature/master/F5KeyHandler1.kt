/*
 * Key handler that opens a list dialog by setting a shared Boolean state to true when F5 is
 * pressed.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class F5KeyHandler1(
    private val showListDialogDelegate: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Only a key-down event matches, so the flag is set once per press; true marks the event
        // consumed, while any other key or event type returns false and stays unconsumed.
        return if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.F5) {
            showListDialogDelegate.value = true
            true
        } else {
            false
        }
    }
}
