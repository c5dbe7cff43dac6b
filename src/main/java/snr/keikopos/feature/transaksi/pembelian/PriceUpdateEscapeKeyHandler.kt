/*
 * Acts as a Compose key callback for the Escape key. On key-down it calls batalPriceUpdate with
 * the view model, then sets the shared initialized flag to false and reports the event as
 * consumed. Every other event returns false and passes on.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class PriceUpdateEscapeKeyHandler(
    private val viewModel: PembelianViewModel,
    private val initialized: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.key == Key.Escape) {
            batalPriceUpdate(viewModel)
            // This runs after batalPriceUpdate returns, so initialized reads false only once that
            // call has finished.
            initialized.value = false
            return true
        }
        return false
    }
}
