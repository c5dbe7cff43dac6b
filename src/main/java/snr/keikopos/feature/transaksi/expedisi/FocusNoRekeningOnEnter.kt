/*
 * Builds a key handler that sends focus to focusNoRekening when Enter goes down.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal fun FocusNoRekeningOnEnter(focusNoRekening: FocusRequester): (KeyEvent) -> Boolean { return {
    // A false result lets key-up events and other keys pass on to other handlers.
    val handled = if (it.type == KeyEventType.KeyDown && it.key == Key.Enter) {
        focusNoRekening.requestFocus()
        true
    } else false
    handled
} }
