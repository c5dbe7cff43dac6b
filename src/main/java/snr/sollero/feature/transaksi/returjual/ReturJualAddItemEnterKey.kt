/*
 * On a key-down of Enter or keypad Enter, calls addItem on the view model and returns true to
 * consume the event.
 */
package snr.sollero.feature.transaksi.returjual

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

class ReturJualAddItemEnterKey(
    private val viewModel: ReturJualViewModel
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        // Checking for KeyDown keeps the matching key-up from adding a second item.
        if (keyEvent.type == KeyEventType.KeyDown && (keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter)) {
            viewModel.addItem()
            return true
        }
        return false
    }
}
