/*
 * Key-event lambda that runs checkBarang on the view model for a key press that passes
 * isEnterFisik.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

class PembelianCheckBarangKeyHandler(
    private val viewModel: PembelianViewModel,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // True consumes the press; other keys and KeyUp return false and are left for other
        // handlers.
        if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            checkBarang(viewModel)
            return true
        }
        return false
    }
}
