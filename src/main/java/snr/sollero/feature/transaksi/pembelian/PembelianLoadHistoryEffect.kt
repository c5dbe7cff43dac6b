/*
 * Suspends until loadHistory finishes for the given view model.
 */
package snr.sollero.feature.transaksi.pembelian

private suspend fun pembelianLoadHistoryEffect(
    viewModel: PembelianViewModel
) {
    loadHistory(viewModel)
}
