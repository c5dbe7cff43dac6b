/*
 * Passes a history-load request straight to the given PembelianViewModel, adding no logic of its
 * own.
 */
package snr.keikopos.feature.transaksi.pembelian

internal fun loadHistoryAction(viewModel: PembelianViewModel) {
    viewModel.loadHistory()
}
