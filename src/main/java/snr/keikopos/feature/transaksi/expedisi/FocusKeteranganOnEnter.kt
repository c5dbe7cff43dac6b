/*
 * Key handler that moves focus to the Keterangan field when Enter is pressed.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Enter pindah fokus ke field Keterangan. */
internal class FocusKeteranganOnEnter(
    private val focusKeterangan: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so Enter's KeyUp and every other key return false and pass on.
        if (event.type == KeyEventType.KeyDown && event.key == Key.Enter) {
            focusKeterangan.requestFocus()
            // Returning true consumes the event.
            return true
        }
        return false
    }
}
