/*
 * Runs the supplied lanjutDariTunai action on a key-down that passes isEnterFisik, and consumes
 * that event.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

class EnterLanjutDariTunaiFunction(
    private val lanjutDariTunai: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean =
        if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            lanjutDariTunai()
            // True consumes the Enter, while other events return false and reach other handlers.
            true
        } else {
            false
        }
}
