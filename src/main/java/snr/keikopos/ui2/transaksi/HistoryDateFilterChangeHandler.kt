/*
 * Wraps the view model's history date filter callback as a (String) -> Unit function, passing each
 * date on unchanged.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.transfer_stock.TransferStockViewModel

class HistoryDateFilterChangeHandler(private val viewModel: TransferStockViewModel) : (String) -> Unit {
    override fun invoke(date: String) { viewModel.onHistoryDateFilterChange(date) }
}
