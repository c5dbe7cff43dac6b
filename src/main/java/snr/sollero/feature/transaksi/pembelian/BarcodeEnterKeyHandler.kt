/*
 * Handles key events for the barcode field. A key-down of Enter or numpad Enter is consumed, and
 * focus moves to unitNamaFocus only when the captured barcode text is not blank.
 */
package snr.sollero.feature.transaksi.pembelian

import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class BarcodeEnterKeyHandler(
    private val unitInputBarcode: String,
    private val unitNamaFocus: androidx.compose.ui.focus.FocusRequester
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(it: androidx.compose.ui.input.key.KeyEvent): Boolean {
        return if (it.type == androidx.compose.ui.input.key.KeyEventType.KeyDown && 
                    (it.key == androidx.compose.ui.input.key.Key.Enter || it.key == androidx.compose.ui.input.key.Key.NumPadEnter)) {
                    // When the barcode is blank, focus stays here, but the key is still consumed
                    // because true is returned below.
                    if (unitInputBarcode.isNotBlank()) {
                        unitNamaFocus.requestFocus()
                    }
                    true
                } else false
    }
}
