/*
 * Wraps the view model's show-deleted toggle as a (Boolean) -> Unit function, passing each checked
 * state on unchanged.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.transfer_stock.TransferStockViewModel

class TampilkanYangDihapusChangeHandler(private val viewModel: TransferStockViewModel) : (Boolean) -> Unit {
    override fun invoke(showDeleted: Boolean) { viewModel.onTampilkanYangDihapusChange(showDeleted) }
}
