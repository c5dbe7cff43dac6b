/*
 * Acts as the Enter and numpad Enter callback for the field behind hargaJualFocus. It passes
 * rantaiFokus, updateLanjutFocusRequester and hargaJualFocus to fokuskanBerikutnya and consumes
 * the event.
 */
package snr.sollero.feature.transaksi.pembelian

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class EnterFokusHargaJualHandler(
    private val hargaJualFocus: FocusRequester,
    private val rantaiFokus: List<FocusRequester>,
    private val updateLanjutFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down is matched. The key-up of the same press returns false, so one press makes
        // exactly one fokuskanBerikutnya call.
        if (event.type == KeyEventType.KeyDown &&
            (event.key == Key.Enter || event.key == Key.NumPadEnter)
        ) {
            fokuskanBerikutnya(rantaiFokus, updateLanjutFocusRequester, hargaJualFocus)
            return true
        }
        return false
    }
}
