/*
 * Passes each qty string, unparsed and unchecked, to the view model's qty change callback as a
 * (String) -> Unit function.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.transfer_stock.TransferStockViewModel

class QtyChangeHandler(private val viewModel: TransferStockViewModel) : (String) -> Unit {
    override fun invoke(qty: String) { viewModel.onQtyChange(qty) }
}
