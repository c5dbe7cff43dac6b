/*
 * On key-down of Escape, calls batalPriceUpdate with the view model and then sets the shared
 * initialized flag to false. Returning true consumes the event. Key-up and any other key return
 * false unhandled.
 */
package snr.sollero.feature.transaksi.pembelian

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class PriceUpdateEscapeKeyHandlerAlt(
    private val viewModel: PembelianViewModel,
    private val initialized: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
            batalPriceUpdate(viewModel)
            // The flag is reset after the cancel call, so anything observing initialized sees
            // false only after batalPriceUpdate returns.
            initialized.value = false
            return true
        }
        return false
    }
}
