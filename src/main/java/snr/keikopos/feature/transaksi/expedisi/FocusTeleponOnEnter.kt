/*
 * Builds a key handler that shifts focus to focusTelepon when Enter is pressed.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal fun FocusTeleponOnEnter(focusTelepon: FocusRequester): (KeyEvent) -> Boolean { return {
    // True marks this key-down as consumed, and every other event returns false.
    val handled = if (it.type == KeyEventType.KeyDown && it.key == Key.Enter) {
        focusTelepon.requestFocus()
        true
    } else false
    handled
} }
