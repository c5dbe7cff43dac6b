/*
 * Wraps a status toggle on the view model in a callback that runs only when invoked.
 */
package snr.sollero.feature.transaksi.service_ticket

private fun toggleStatusAction(
    viewModel: ServiceDashboardViewModel,
    status: String
): () -> Unit = { viewModel.toggleStatus(status) }
