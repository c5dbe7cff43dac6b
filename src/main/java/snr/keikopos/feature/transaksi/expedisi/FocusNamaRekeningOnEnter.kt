/*
 * Key handler that moves focus to the Nama Rekening field on Enter.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** Enter pindah fokus ke field Nama Rekening. */
internal class FocusNamaRekeningOnEnter(
    private val focusNamaRekening: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only the KeyDown of Enter acts; KeyUp and all other keys return false and reach the next
        // handler.
        if (event.type == KeyEventType.KeyDown && event.key == Key.Enter) {
            focusNamaRekening.requestFocus()
            // Returning true consumes the Enter press.
            return true
        }
        return false
    }
}
