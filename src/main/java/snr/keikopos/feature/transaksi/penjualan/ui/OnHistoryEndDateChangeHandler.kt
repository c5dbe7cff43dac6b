/*
 * Turns each new end-date string into a call to the view model's onHistoryEndDateChange, passing
 * the string on unchanged.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel

internal class OnHistoryEndDateChangeHandler(
    private val viewModel: PenjualanViewModel
) : (String) -> Unit {
    override fun invoke(next: String) { viewModel.onHistoryEndDateChange(next) }
}
