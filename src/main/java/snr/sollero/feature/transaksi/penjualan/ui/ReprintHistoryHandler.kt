package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.reprintHistory

/**
 * Holds the view model so the reprint call can be passed as an (Int) -> Unit callback.
 */
internal class ReprintHistoryHandler(
    private val viewModel: PenjualanViewModel
) : (Int) -> Unit {
    override fun invoke(id: Int) { reprintHistory(viewModel, id) }
}
