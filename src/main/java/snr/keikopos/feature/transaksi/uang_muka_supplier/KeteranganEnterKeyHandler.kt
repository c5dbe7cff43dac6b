/*
 * A key-event callback: on Enter it moves focus to the keterangan field and consumes the event,
 * while every other key returns false and passes on.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Moves focus to the description field when Enter is pressed.
internal class KeteranganEnterKeyHandler(
    private val focusKeterangan: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so one press requests focus once rather than again on KeyUp.
        return if (event.type == KeyEventType.KeyDown && event.key == Key.Enter) {
            focusKeterangan.requestFocus()
            true
        } else false
    }
}
