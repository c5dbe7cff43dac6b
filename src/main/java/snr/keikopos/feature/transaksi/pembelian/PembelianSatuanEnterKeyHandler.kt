/*
 * Builds an Enter-key handler for one row's satuan field. Only key-down counts, so a press and
 * release moves focus once. Enter or NumPadEnter calls fokuskanBerikutnya with the chain,
 * updateLanjutFocusRequester and this row's requester, and returns true to consume the event.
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
fun rememberPembelianSatuanEnterKeyHandler(
    multiFocusSatuan: List<FocusRequester>,
    idx: Int,
    rantaiFokus: List<FocusRequester>,
    updateLanjutFocusRequester: FocusRequester
): (KeyEvent) -> Boolean {
    return remember(multiFocusSatuan, idx, rantaiFokus, updateLanjutFocusRequester) {
        { keyEvent: KeyEvent ->
            if (keyEvent.type == KeyEventType.KeyDown &&
                (keyEvent.key == Key.Enter || keyEvent.key == Key.NumPadEnter)
            ) {
                // idx must index into multiFocusSatuan, otherwise this throws when Enter is
                // pressed.
                fokuskanBerikutnya(rantaiFokus, updateLanjutFocusRequester, multiFocusSatuan[idx])
                true
            } else {
                false
            }
        }
    }
}
