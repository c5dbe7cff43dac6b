/*
 * Builds an Enter-key handler for one row's pcs field. A key-down of Enter or NumPadEnter calls
 * fokuskanBerikutnya with the focus chain, updateLanjutFocusRequester and that row's requester,
 * then consumes the event. Any other event is passed on. The handler is rebuilt only when one of
 * its four inputs changes.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

@Composable
fun rememberPembelianPcsEnterKeyHandler(
    multiFocusPcs: List<FocusRequester>,
    idx: Int,
    rantaiFokus: List<FocusRequester>,
    updateLanjutFocusRequester: FocusRequester
): (KeyEvent) -> Boolean {
    return remember(multiFocusPcs, idx, rantaiFokus, updateLanjutFocusRequester) {
        { keyEvent: KeyEvent ->
            if (keyEvent.type == KeyEventType.KeyDown &&
                (keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter)
            ) {
                // idx must be a valid index into multiFocusPcs, or this lookup throws on the first
                // Enter.
                fokuskanBerikutnya(rantaiFokus, updateLanjutFocusRequester, multiFocusPcs[idx])
                true
            } else {
                false
            }
        }
    }
}
