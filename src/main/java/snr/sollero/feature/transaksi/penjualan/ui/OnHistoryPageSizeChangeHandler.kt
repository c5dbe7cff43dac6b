/*
 * Calls the top-level onHistoryPageSizeChange with the held view model and the new page size, in
 * that order, on every invoke.
 */
package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.onHistoryPageSizeChange

internal class OnHistoryPageSizeChangeHandler(
    private val viewModel: PenjualanViewModel
) : (Int) -> Unit {
    override fun invoke(value: Int) { onHistoryPageSizeChange(viewModel, value) }
}
