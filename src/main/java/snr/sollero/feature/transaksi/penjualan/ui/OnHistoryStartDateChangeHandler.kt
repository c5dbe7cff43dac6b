package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.onHistoryStartDateChange

/**
 * Holds the view model so start date edits can be passed as a (String) -> Unit callback.
 */
internal class OnHistoryStartDateChangeHandler(
    private val viewModel: PenjualanViewModel
) : (String) -> Unit {
    override fun invoke(next: String) { onHistoryStartDateChange(viewModel, next) }
}
