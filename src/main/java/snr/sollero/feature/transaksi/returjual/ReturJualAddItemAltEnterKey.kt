/*
 * Turns a key-down of Enter or keypad Enter into a call to the view model's addItem, and returns
 * true so the event is consumed.
 */
package snr.sollero.feature.transaksi.returjual

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

class ReturJualAddItemAltEnterKey(
    private val viewModel: ReturJualViewModel
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type == KeyEventType.KeyDown && (keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter)) {
            viewModel.addItem()
            return true
        }
        // Key-up events and other keys return false and pass on to other handlers.
        return false
    }
}
