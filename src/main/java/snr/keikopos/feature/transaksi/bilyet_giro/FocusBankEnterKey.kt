/*
 * Key handler for a text field that moves focus to the bank field's requester when Enter is
 * pressed.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

/** Lompat ke field bank saat Enter ditekan. */
internal class FocusBankEnterKey(
    private val focusBank: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(e: KeyEvent): Boolean {
        // Only key-down counts, so one press moves focus once; true consumes the event, and false
        // leaves it for other handlers.
        return if (e.type == KeyEventType.KeyDown && e.key == Key.Enter) {
            focusBank.requestFocus()
            true
        } else false
    }
}
