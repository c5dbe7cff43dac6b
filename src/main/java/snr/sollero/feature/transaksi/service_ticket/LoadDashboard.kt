/*
 * Runs the dashboard view model's load as a suspending call inside a coroutine scope.
 */
package snr.sollero.feature.transaksi.service_ticket

import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.loadDashboard(viewModel: ServiceDashboardViewModel) {
    viewModel.load()
}
