/*
 * Key-event lambda that, on a key press passing isEnterFisik, picks the next focus target from
 * listMultiPrice in the state it was built with, then asks the view model to move there.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

class PembelianSatuanFocusKeyHandler(
    private val state: PembelianState,
    private val viewModel: PembelianViewModel,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            // Without multi-price units there is no unit picker, so focus skips to HPP
            if (state.listMultiPrice.isNotEmpty()) {
                viewModel.updateFocusTarget(PembelianState.FocusTarget.Satuan)
            } else {
                viewModel.updateFocusTarget(PembelianState.FocusTarget.HPP)
            }
            // Both branches consume the press; any other key or a KeyUp returns false.
            return true
        }
        return false
    }
}
