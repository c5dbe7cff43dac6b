/*
 * Wraps the view model's keterangan change callback as a (String) -> Unit function, passing each
 * text on unchanged.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.transfer_stock.TransferStockViewModel

class KeteranganChangeHandler(private val viewModel: TransferStockViewModel) : (String) -> Unit {
    override fun invoke(keterangan: String) { viewModel.onKeteranganChange(keterangan) }
}
