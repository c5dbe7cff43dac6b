/*
 * Wraps PecahStockViewModel.onHistorySearchQueryChange as a String-to-Unit function and forwards
 * each query unchanged.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.pecah_stock.PecahStockViewModel

private class PecahStockHistorySearchFunction(
    private val viewModel: PecahStockViewModel,
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        viewModel.onHistorySearchQueryChange(query)
    }
}
