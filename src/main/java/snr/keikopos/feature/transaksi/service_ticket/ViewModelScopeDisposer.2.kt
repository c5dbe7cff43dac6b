package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.cancel

class ViewModelScopeDisposer(private val viewModel: ServiceTicketViewModel) : DisposableEffectResult {
    override fun dispose() {
        // Cancelling the scope stops its coroutines; the scope cannot start new work afterwards.
        viewModel.scope.cancel()
    }
}
