/*
 * Builds a key handler that moves focus to focusAlamat on Enter and consumes that event.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal fun FocusAlamatOnEnter(focusAlamat: FocusRequester): (KeyEvent) -> Boolean { return {
    // Only key-down matches, so releasing Enter is neither handled nor consumed.
    val handled = if (it.type == KeyEventType.KeyDown && it.key == Key.Enter) {
        focusAlamat.requestFocus()
        true
    } else {
        false
    }
    handled
} }
