/*
 * Loads a chosen purchase history header into the view model for editing.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.models.BeliHeadModel

internal suspend fun editHistoryBody(viewModel: PembelianViewModel, item: BeliHeadModel) {
    viewModel.applyHistory(item)
}
