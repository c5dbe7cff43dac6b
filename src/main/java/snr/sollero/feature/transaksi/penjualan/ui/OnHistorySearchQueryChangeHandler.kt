/*
 * Hands each typed query string and the held view model to the top-level
 * onHistorySearchQueryChange, and adds no debounce or trimming of its own.
 */
package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.onHistorySearchQueryChange

internal class OnHistorySearchQueryChangeHandler(
    private val viewModel: PenjualanViewModel
) : (String) -> Unit {
    override fun invoke(query: String) { onHistorySearchQueryChange(viewModel, query) }
}
