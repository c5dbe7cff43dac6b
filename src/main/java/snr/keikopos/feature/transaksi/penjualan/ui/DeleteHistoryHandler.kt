/*
 * Wraps the view model as an (Int) -> Unit callback that forwards each id it receives to
 * deleteHistory.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel

internal class DeleteHistoryHandler(
    private val viewModel: PenjualanViewModel
) : (Int) -> Unit {
    override fun invoke(id: Int) { viewModel.deleteHistory(id) }
}
