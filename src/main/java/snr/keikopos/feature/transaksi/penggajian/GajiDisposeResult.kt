/*
 * Cancels the view model's coroutine scope when Compose disposes the effect that returned this
 * result.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.cancel

class GajiDisposeResult(private val viewModel: GajiViewModel,) : DisposableEffectResult {
    override fun dispose() {
        viewModel.scope.cancel()
    }
}
