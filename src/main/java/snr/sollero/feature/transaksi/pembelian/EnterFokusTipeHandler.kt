/*
 * Calls fokuskanBerikutnya when Enter or numpad Enter goes down on the field tied to fokusTipe. It
 * passes rantaiFokus, updateLanjutFocusRequester and fokusTipe, and returns true so the key is
 * consumed.
 */
package snr.sollero.feature.transaksi.pembelian

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class EnterFokusTipeHandler(
    private val fokusTipe: FocusRequester,
    private val rantaiFokus: List<FocusRequester>,
    private val updateLanjutFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and all other keys return false. This way a single press triggers the call once
        // rather than on both down and up.
        if (event.type == KeyEventType.KeyDown &&
            (event.key == Key.Enter || event.key == Key.NumPadEnter)
        ) {
            fokuskanBerikutnya(rantaiFokus, updateLanjutFocusRequester, fokusTipe)
            return true
        }
        return false
    }
}
