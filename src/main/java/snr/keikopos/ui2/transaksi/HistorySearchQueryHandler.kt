/*
 * Wraps the view model's history search callback as a (String) -> Unit function, passing each
 * query on unchanged.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.transfer_stock.TransferStockViewModel

class HistorySearchQueryHandler(private val viewModel: TransferStockViewModel) : (String) -> Unit {
    override fun invoke(query: String) { viewModel.onHistorySearchQueryChange(query) }
}
