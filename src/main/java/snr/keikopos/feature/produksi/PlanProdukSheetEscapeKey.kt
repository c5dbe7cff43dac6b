/*
 * Usable as a (KeyEvent) -> Boolean handler: an Escape key-down sets showPlanProdukSheet to false
 * and returns true to consume it; any other event, including Escape key-up, returns false.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

class PlanProdukSheetEscapeKey(
    private val showPlanProdukSheet: MutableState<Boolean>
) : (KeyEvent) -> Boolean {
    override fun invoke(ev: KeyEvent): Boolean {
        if (ev.type == KeyEventType.KeyDown && ev.key == Key.Escape) {
            showPlanProdukSheet.value = false
            return true
        }
        return false
    }
}
