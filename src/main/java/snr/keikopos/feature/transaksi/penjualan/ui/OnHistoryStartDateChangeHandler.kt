/*
 * Passes each new start-date string straight to the view model's onHistoryStartDateChange, acting
 * as a one-argument callback.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel

internal class OnHistoryStartDateChangeHandler(
    private val viewModel: PenjualanViewModel
) : (String) -> Unit {
    override fun invoke(next: String) { viewModel.onHistoryStartDateChange(next) }
}
