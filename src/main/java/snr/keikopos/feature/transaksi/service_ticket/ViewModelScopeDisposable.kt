package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.cancel

private class ViewModelScopeDisposable(
    private val viewModel: ServiceDashboardViewModel
) : DisposableEffectResult {
    /**
     * Cancels the view model's whole scope when the effect leaves composition; a cancelled scope
     * cannot launch new coroutines.
     */
    override fun dispose() {
        viewModel.scope.cancel()
    }
}
