/*
 * Key handler that sets a shared dialog-visibility flag to true on F5, the same as F5KeyHandler1.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class F5KeyHandler2(
    private val showListDialogDelegate: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // The handler acts only on F5 key-down; key-up and any other key return false, leaving the
        // event unconsumed.
        return if (keyEvent.type == KeyEventType.KeyDown && keyEvent.key == Key.F5) {
            showListDialogDelegate.value = true
            true
        } else {
            false
        }
    }
}
