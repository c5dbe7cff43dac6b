/*
 * Handles key-down events in the item-code field. Enter hands the typed code to the view model. F5
 * sets the flag that the screen shares with its item search dialog, which opens that dialog.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/** KODE BARANG field: Enter → add; F5 → search dialog. */
internal class KodeInputKeyHandler(
    private val viewModel: TransferStockViewModel,
    private val showCariBarang: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Any other event type or key returns false, so ordinary typing still reaches the text
        // field.
        if (event.type != KeyEventType.KeyDown) return false
        when (event.key) {
            Key.Enter, Key.NumPadEnter -> { viewModel.addFromKodeInput(); return true }
            Key.F5                     -> { showCariBarang.value = true; return true }
            else                       -> return false
        }
    }
}
