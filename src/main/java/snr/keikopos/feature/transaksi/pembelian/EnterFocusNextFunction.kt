/*
 * A key handler that moves focus to the next element when a key-down event passes isEnterFisik.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

class EnterFocusNextFunction(
    private val focusManager: FocusManager
) : (KeyEvent) -> Boolean {
    /**
     * Only KeyDown counts, so the key-up of the same press is not consumed and does not move focus
     * again.
     */
    override fun invoke(event: KeyEvent): Boolean =
        if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            focusManager.moveFocus(FocusDirection.Next)
            true
        } else {
            false
        }
}
