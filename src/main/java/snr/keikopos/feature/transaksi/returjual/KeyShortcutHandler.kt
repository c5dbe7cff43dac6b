/*
 * Maps keyboard shortcuts on the retur screen to view model actions. F5 opens the item search, and
 * Enter or numpad Enter checks the entered item code.
 */
package snr.keikopos.feature.transaksi.returjual

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key

internal class KeyShortcutHandler(
    private val viewModel: ReturJualViewModel,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        return when {
            // Only KeyDown matches, so the KeyUp of the same press returns false and does not fire
            // the action twice; true marks the event as consumed.
            event.type == KeyEventType.KeyDown && event.key == Key.F5 -> {
                viewModel.openFindBarang()
                true
            }

            event.type == KeyEventType.KeyDown &&
                    (event.key == Key.Enter || event.key == Key.NumPadEnter) -> {
                viewModel.checkBarang()
                true
            }

            else -> false
        }
    }
}
