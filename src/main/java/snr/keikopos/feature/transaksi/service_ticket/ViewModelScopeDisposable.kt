/*
 * Ties a view model's coroutine scope to a Compose DisposableEffect, and each of the two listed
 * view model types passes its scope in.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.DisposableEffectResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

class ViewModelScopeDisposable private constructor(
    private val scope: CoroutineScope,
) : DisposableEffectResult {
    constructor(
        viewModel: ServiceDashboardViewModel
    ) : this(viewModel.scope)

    constructor(
        viewModel: ServiceHistoryViewModel,
    ) : this(viewModel.scope)

    override fun dispose() {
        // Once cancelled, the scope's job stays cancelled, so later launches in it do not run.
        scope.cancel()
    }
}
