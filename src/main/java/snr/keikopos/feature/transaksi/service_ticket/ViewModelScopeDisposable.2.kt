package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.cancel

class ViewModelScopeDisposable(
    private val viewModel: ServiceHistoryViewModel,
) : DisposableEffectResult {
    /**
     * Cancels every coroutine still running in the view model's scope when the effect leaves
     * composition.
     */
    override fun dispose() {
        viewModel.scope.cancel()
    }
}
