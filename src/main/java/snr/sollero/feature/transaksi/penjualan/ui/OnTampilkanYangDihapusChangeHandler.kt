package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.onTampilkanYangDihapusChange

/**
 * Holds the view model so the show-deleted toggle can be passed as a (Boolean) -> Unit callback.
 */
internal class OnTampilkanYangDihapusChangeHandler(
    private val viewModel: PenjualanViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { onTampilkanYangDihapusChange(viewModel, value) }
}
