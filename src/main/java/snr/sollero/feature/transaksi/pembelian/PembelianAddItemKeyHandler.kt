package snr.sollero.feature.transaksi.pembelian

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import snr.sollero.global.isEnterFisik

class PembelianAddItemKeyHandler(
    private val viewModel: PembelianViewModel,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-down physical Enter adds the item; true marks the event consumed, so one press adds
        // once.
        if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            viewModel.addItem()
            return true
        }
        return false
    }
}
