/*
 * Wraps the view model's kode change callback as a (String) -> Unit function, passing each code on
 * unchanged.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.transfer_stock.TransferStockViewModel

class KodeChangeHandler(private val viewModel: TransferStockViewModel) : (String) -> Unit {
    override fun invoke(kode: String) { viewModel.onKodeChange(kode) }
}
