/*
 * On a key-down of Enter or keypad Enter, sets the view model's focus target to Harga and returns
 * true, while any other event returns false.
 */
package snr.sollero.feature.transaksi.returjual

import androidx.compose.ui.input.key.Key
import snr.keikopos.feature.transaksi.returjual.ReturJualState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

class ReturJualSatuanEnterKey(
    private val viewModel: ReturJualViewModel
) : (KeyEvent) -> Boolean {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type == KeyEventType.KeyDown && (keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter)) {
            // Enter here moves focus to the Harga target, the same target that
            // ReturJualHargaEnterKey sets.
            viewModel.updateFocusTarget(ReturJualState.FocusTarget.Harga)
            return true
        }
        return false
    }
}
