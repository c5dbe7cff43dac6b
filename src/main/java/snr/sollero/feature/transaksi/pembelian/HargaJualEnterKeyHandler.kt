/*
 * On a key-down of Enter or numpad Enter, moves focus to unitQtyFocus and returns true so the
 * event is consumed. Any other event, including key-up, returns false and is passed on.
 */
package snr.sollero.feature.transaksi.pembelian

import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class HargaJualEnterKeyHandler(
    private val unitQtyFocus: androidx.compose.ui.focus.FocusRequester
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(it: androidx.compose.ui.input.key.KeyEvent): Boolean {
        return if (it.type == androidx.compose.ui.input.key.KeyEventType.KeyDown &&
                    (it.key == androidx.compose.ui.input.key.Key.Enter || it.key == androidx.compose.ui.input.key.Key.NumPadEnter)) {
                    unitQtyFocus.requestFocus()
                    true
                } else false
    }
}
