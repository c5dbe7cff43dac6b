/*
 * Wraps the view model's history search callback as a (String) -> Unit function; it calls the same
 * method as HistorySearchQueryHandler.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.transfer_stock.TransferStockViewModel

class HistorySearchQueryAltHandler(private val viewModel: TransferStockViewModel) : (String) -> Unit {
    override fun invoke(query: String) { viewModel.onHistorySearchQueryChange(query) }
}
