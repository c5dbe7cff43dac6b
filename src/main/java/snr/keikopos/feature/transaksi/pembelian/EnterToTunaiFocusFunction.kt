/*
 * Sends focus to the cash field when Enter or numpad Enter goes down, by setting a focus target in
 * the view model. Both keys are checked directly here, not through isEnterFisik.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class EnterToTunaiFocusFunction(
    private val viewModel: PembelianViewModel
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean =
        if (event.type == KeyEventType.KeyDown && (event.key == Key.Enter || event.key == Key.NumPadEnter)) {
            // Only records Tunai as the target in the view model; no FocusManager is called here.
            viewModel.updateFocusTarget(PembelianState.FocusTarget.Tunai)
            true
        } else {
            false
        }
}
