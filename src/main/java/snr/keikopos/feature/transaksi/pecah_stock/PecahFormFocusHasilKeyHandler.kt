/*
 * Moves focus to the result field when Enter or numpad Enter goes down, and consumes that event.
 * Every other event returns false.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class PecahFormFocusHasilKeyHandler(
    private val column: ColumnScope,
    private val focusHasil: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent): Boolean {

                        return if (it.type == KeyEventType.KeyDown &&
                            (it.key == Key.Enter || it.key == Key.NumPadEnter)
                        ) {
                            // A focus request that throws is caught by runCatching, but the event
                            // still counts as handled.
                            column.runCatching { focusHasil.requestFocus() }
                            true
                        } else false

    }
}
