package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.applyHistoryDateRange

/**
 * Start and end are forwarded together in one call, in that order, not as two separate edits.
 */
internal class ApplyHistoryDateRangeHandler(
    private val viewModel: PenjualanViewModel
) : (String, String) -> Unit {
    override fun invoke(start: String, end: String) { applyHistoryDateRange(viewModel, start, end) }
}
