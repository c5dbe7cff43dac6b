/*
 * Loads the source item for the typed code when Enter or numpad Enter goes down, and consumes that
 * event. Anything else returns false.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class PecahFormLoadSumberKeyHandler(
    private val viewModel: PecahStockViewModel,
    private val state: snr.keikopos.feature.transaksi.pecah_stock.PecahStockState,
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {

                        return if (it.type == KeyEventType.KeyDown &&
                            (it.key == Key.Enter || it.key == Key.NumPadEnter)
                        ) {
                            // kodeSumberInput is read from the state object captured at
                            // construction, not from the view model.
                            viewModel.loadSumber(state.kodeSumberInput); true
                        } else false

    }
}
