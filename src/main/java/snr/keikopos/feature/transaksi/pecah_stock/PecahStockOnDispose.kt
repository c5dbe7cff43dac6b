/*
 * Clears the view model when the enclosing disposable effect leaves composition or restarts.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import androidx.compose.runtime.DisposableEffectResult

internal class PecahStockOnDispose(
    private val viewModel: PecahStockViewModel,
) : DisposableEffectResult {
    override fun dispose() {

        viewModel.clear()

    }
}
