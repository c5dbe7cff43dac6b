package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.undeleteHistory

/**
 * Holds the view model so the undelete call can be passed as an (Int) -> Unit callback.
 */
internal class UndeleteHistoryHandler(
    private val viewModel: PenjualanViewModel
) : (Int) -> Unit {
    override fun invoke(id: Int) { undeleteHistory(viewModel, id) }
}
