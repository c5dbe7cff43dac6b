/*
 * Passes each chosen category string, along with the held view model, to the top-level
 * onHistorySearchCategoryChange function, and filters nothing itself.
 */
package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.onHistorySearchCategoryChange

internal class OnHistorySearchCategoryChangeHandler(
    private val viewModel: PenjualanViewModel
) : (String) -> Unit {
    override fun invoke(category: String) { onHistorySearchCategoryChange(viewModel, category) }
}
