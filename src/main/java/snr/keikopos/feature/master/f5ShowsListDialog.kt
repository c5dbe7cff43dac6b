/*
 * Key handler that opens the list dialog on F5 and returns true to mark the event consumed; other
 * keys return false and pass on.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

internal fun f5ShowsListDialog(showListDialog: MutableState<Boolean>, event: KeyEvent): Boolean {
    // Only KeyDown matches, so releasing F5 is not handled here.
    if (event.type == KeyEventType.KeyDown && event.key == Key.F5) {
        showListDialog.value = true
        return true
    }
    return false
}
