/*
 * Acts as a DisposableEffect result that cancels a view model's coroutine scope when the effect is
 * disposed. It can be built from either view model type.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class ViewModelScopeDisposer private constructor(
    private val scope: CoroutineScope,
) : DisposableEffectResult {
    constructor(
        viewModel: DiagnostikViewModel,
    ) : this(viewModel.scope)

    constructor(viewModel: ServiceTicketViewModel) : this(viewModel.scope)

    override fun dispose() {
        // Cancels every coroutine still running in the scope, and later launches in it are
        // cancelled at once.
        scope.cancel()
    }
}
