package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.onHistoryExpand

/**
 * Holds the view model so history expansion can be passed as a (String) -> Unit callback.
 */
internal class OnHistoryExpandHandler(
    private val viewModel: PenjualanViewModel
) : (String) -> Unit {
    override fun invoke(value: String) { onHistoryExpand(viewModel, value) }
}
