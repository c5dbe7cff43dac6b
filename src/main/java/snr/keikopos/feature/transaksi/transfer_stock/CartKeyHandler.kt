/*
 * Turns key-down events in the cart region into view-model calls and returns whether the key was
 * used, so keys it does not use pass on to other handlers. The cart comes from the state object
 * given at construction, while the business type is read from the session on each key press.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import snr.keikopos.data.SessionManager

/** Cart region: Enter → QTY; Del → remove last; Ctrl+B → batch (APOTEK/MANUFAKTUR/RETAIL only); Esc → exit. */
internal class CartKeyHandler(
    private val viewModel: TransferStockViewModel,
    private val onBack: () -> Unit,
    private val state: TransferStockState,
    private val sessionManager: SessionManager
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only key-down is acted on, so a single press cannot also fire on its key-up event.
        if (event.type != KeyEventType.KeyDown) return false
        // With no current company this is null, and the list never contains null, so Ctrl+B is
        // then ignored.
        val tipeUsahaCurrent = sessionManager.currentPerusahaan?.tipeUsaha
        val tipeUsahaList = listOf("APOTEK", "MANUFAKTUR", "RETAIL")
        when (event.key) {
            Key.Enter, Key.NumPadEnter -> { viewModel.onQtyEnter(); return true }
            Key.Delete                 -> {
                // On an empty cart Delete is not used here and falls through to return false.
                if (state.cartItems.isNotEmpty()) { viewModel.confirmDelete(state.cartItems.size - 1); return true }
            }
            Key.B                      -> {
                // B without Ctrl, or with an empty cart or another business type, reaches the
                // final return false.
                if (event.isCtrlPressed && state.cartItems.isNotEmpty()) {
                    if(tipeUsahaList.contains(tipeUsahaCurrent)) {
                        viewModel.openBatchDialog(state.cartItems.size - 1); return true
                    }
                }
            }
            Key.Escape                 -> { onBack(); return true }
        }
        return false
    }

}
