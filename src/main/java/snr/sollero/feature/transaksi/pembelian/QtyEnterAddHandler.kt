/*
 * Handles key events for the quantity field. A key-down of Enter or numpad Enter is always
 * consumed, but onAddUnit(originalIndex) runs only when the captured quantity text is a positive
 * number.
 */
package snr.sollero.feature.transaksi.pembelian

import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

private class QtyEnterAddHandler(
    private val unitInputQty: String,
    private val onAddUnit: (Int) -> Unit,
    private val originalIndex: Int
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(it: androidx.compose.ui.input.key.KeyEvent): Boolean {
        return if (it.type == androidx.compose.ui.input.key.KeyEventType.KeyDown && 
                    (it.key == androidx.compose.ui.input.key.Key.Enter || it.key == androidx.compose.ui.input.key.Key.NumPadEnter)) {
                    // For example, "2.5" triggers the add, while "0", "-1", "abc" or an empty
                    // string do not.
                    if (unitInputQty.toDoubleOrNull() != null && unitInputQty.toDouble() > 0.0) {
                        onAddUnit(originalIndex)
                    }
                    true
                } else false
    }
}
