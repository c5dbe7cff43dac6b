/*
 * Usable as a (KeyEvent) -> Boolean handler: an F5 key-down sets showCariProdukPlan to true and
 * returns true to consume it; any other event, including F5 key-up, returns false.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class CariProdukF5Key(
    private val showCariProdukPlan: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {
        if (ev.type == KeyEventType.KeyDown && ev.key == Key.F5) {
            showCariProdukPlan.value = true
            return true
        }
        return false
    }
}
