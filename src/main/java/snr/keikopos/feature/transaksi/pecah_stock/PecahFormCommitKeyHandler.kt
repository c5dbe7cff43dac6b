/*
 * Commits the typed result code through the view model when Enter or numpad Enter goes down, and
 * returns true to consume that event. Key-up events and any other key return false, so they reach
 * other handlers.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class PecahFormCommitKeyHandler(
    private val viewModel: PecahStockViewModel,
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {

                        return if (it.type == KeyEventType.KeyDown &&
                            (it.key == Key.Enter || it.key == Key.NumPadEnter)
                        ) {
                            viewModel.commitKodeHasil()
                            true
                        } else false

    }
}
