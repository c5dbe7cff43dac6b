/*
 * Is visible only in this file and does what PecahStockHistorySearchFunction does: each query goes
 * unchanged to onHistorySearchQueryChange.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.pecah_stock.PecahStockViewModel

private class PecahStockHistorySearchFunctionAlt(
    private val viewModel: PecahStockViewModel,
) : Function1<String, Unit> {
    override fun invoke(query: String) {
        viewModel.onHistorySearchQueryChange(query)
    }
}
