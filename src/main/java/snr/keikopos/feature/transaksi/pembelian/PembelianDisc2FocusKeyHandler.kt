/*
 * Key-event lambda that, on a key press passing isEnterFisik, asks the view model to move focus to
 * FocusTarget.Disc2.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

class PembelianDisc2FocusKeyHandler(
    private val viewModel: PembelianViewModel,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // KeyUp returns false, so one press moves focus once and other keys stay unconsumed.
        if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            viewModel.updateFocusTarget(PembelianState.FocusTarget.Disc2)
            return true
        }
        return false
    }
}
