/*
 * Key-event lambda that runs addItem on the shared view model when a key press passes
 * isEnterFisik.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

class PembelianAddItemKeyHandler(
    private val viewModel: PembelianViewModel,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Only KeyDown counts, so one press adds once; KeyUp and other keys return false,
        // unconsumed.
        if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            addItem(viewModel)
            return true
        }
        return false
    }
}
