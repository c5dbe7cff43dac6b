/*
 * Key handler that opens the list dialog when F5 is pressed. It returns true to consume that event
 * and false to pass every other key on.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class F5ShowListKeyFilter(private val showListDialog: MutableState<Boolean>) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only the key-down phase matches, so the following F5 key-up returns false and is not
        // consumed.
        return if (event.type == KeyEventType.KeyDown && event.key == Key.F5) {
            showListDialog.value = true
            true
        } else {
            false
        }
    }
}
