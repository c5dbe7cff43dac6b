/*
 * A key callback that sends focus to the noRef field on Enter and reports it consumed, while other
 * keys return false and are left to other handlers.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

// Moves focus to the reference number field when Enter is pressed.
internal class NoRefEnterKeyHandler(
    private val focusNoRef: FocusRequester
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Matching only KeyDown means one press gives one focus request.
        return if (event.type == KeyEventType.KeyDown && event.key == Key.Enter) {
            focusNoRef.requestFocus()
            true
        } else false
    }
}
