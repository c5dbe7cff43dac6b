/*
 * Calls the view model's load again; unlike loadDashboard, it needs no coroutine scope receiver.
 */
package snr.sollero.feature.transaksi.service_ticket

private suspend fun reloadDashboard(viewModel: ServiceDashboardViewModel) {
    viewModel.load()
}
