/*
 * On a key-down of Enter or keypad Enter, calls bukaPilihFaktur on the view model when
 * customerTerpilih is true, and returns true either way, while other events return false.
 */
package snr.sollero.feature.transaksi.returjual

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

class ReturJualSummaryEnterKey(
    private val customerTerpilih: Boolean,
    private val viewModel: ReturJualViewModel
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type == KeyEventType.KeyDown && (keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter)) {
            // Enter is consumed even when no customer is selected yet
            if (customerTerpilih) {
                viewModel.bukaPilihFaktur()
            }
            return true
        }
        return false
    }
}
