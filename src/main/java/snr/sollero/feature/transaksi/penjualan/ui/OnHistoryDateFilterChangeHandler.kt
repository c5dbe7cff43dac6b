/*
 * Calls the imported top-level onHistoryDateFilterChange rather than a view model method, passing
 * the held view model first and the new string second.
 */
package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.onHistoryDateFilterChange

internal class OnHistoryDateFilterChangeHandler(
    private val viewModel: PenjualanViewModel
) : (String) -> Unit {
    override fun invoke(next: String) { onHistoryDateFilterChange(viewModel, next) }
}
