/*
 * Adapts a (start, end) string callback so that both values go unchanged, in that order, to the
 * view model's applyHistoryDateRange.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel

internal class ApplyHistoryDateRangeHandler(
    private val viewModel: PenjualanViewModel
) : (String, String) -> Unit {
    override fun invoke(start: String, end: String) { viewModel.applyHistoryDateRange(start, end) }
}
