package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.onHistoryEndDateChange

/**
 * Holds the view model so end date edits can be passed as a (String) -> Unit callback.
 */
internal class OnHistoryEndDateChangeHandler(
    private val viewModel: PenjualanViewModel
) : (String) -> Unit {
    override fun invoke(next: String) { onHistoryEndDateChange(viewModel, next) }
}
