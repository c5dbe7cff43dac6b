/*
 * Builds a key handler that moves focus to focusBank when Enter is pressed down.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal fun FocusBankOnEnter(focusBank: FocusRequester): (KeyEvent) -> Boolean { return {
    // Returning true consumes the event, while any other key or a key-up returns false and
    // propagates.
    val handled = if (it.type == KeyEventType.KeyDown && it.key == Key.Enter) {
        focusBank.requestFocus()
        true
    } else false
    handled
} }
