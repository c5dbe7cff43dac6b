package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.cancel

class ViewModelScopeDisposer(
    private val viewModel: DiagnostikViewModel,
) : DisposableEffectResult {
    /**
     * Cancels the view model's scope, stopping its running coroutines when the effect leaves
     * composition.
     */
    override fun dispose() {
        viewModel.scope.cancel()
    }
}
