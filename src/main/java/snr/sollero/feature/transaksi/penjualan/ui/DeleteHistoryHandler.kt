package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.deleteHistory

/**
 * Holds the view model so the delete call can be passed as a plain (Int) -> Unit.
 */
internal class DeleteHistoryHandler(
    private val viewModel: PenjualanViewModel
) : (Int) -> Unit {
    override fun invoke(id: Int) { deleteHistory(viewModel, id) }
}
