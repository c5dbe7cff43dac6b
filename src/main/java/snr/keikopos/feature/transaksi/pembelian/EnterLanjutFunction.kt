/*
 * Turns a physical Enter press into one call of the injected continue action. The boolean result
 * tells Compose whether this key handler consumed the event.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import snr.keikopos.global.isEnterFisik

class EnterLanjutFunction(
    private val lanjutDariTunai: () -> Unit
) : (KeyEvent) -> Boolean {
    /**
     * Same behaviour as EnterLanjutDariTunaiFunction: consumes only a KeyDown that isEnterFisik
     * accepts.
     */
    override fun invoke(event: KeyEvent): Boolean =
        if (event.type == KeyEventType.KeyDown && event.isEnterFisik()) {
            // The action runs before true is returned, on every accepted KeyDown, including
            // repeats while the key is held.
            lanjutDariTunai()
            true
        } else {
            false
        }
}
