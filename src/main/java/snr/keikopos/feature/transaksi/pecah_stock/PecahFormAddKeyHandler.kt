/*
 * Adds a result row through the view model when Enter or numpad Enter goes down, then moves focus
 * to the save target and returns true to consume the event. Any other event returns false and
 * passes on.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class PecahFormAddKeyHandler(
    private val viewModel: PecahStockViewModel,
    private val column: ColumnScope,
    private val focusSimpan: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {

                        return if (it.type == KeyEventType.KeyDown &&
                            (it.key == Key.Enter || it.key == Key.NumPadEnter)
                        ) {
                            viewModel.addHasil()
                            // runCatching drops any exception from requestFocus, so a failed focus
                            // move leaves the row already added.
                            column.runCatching { focusSimpan.requestFocus() }
                            true
                        } else false

    }
}
