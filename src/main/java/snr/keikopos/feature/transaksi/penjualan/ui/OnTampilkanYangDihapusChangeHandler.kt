/*
 * Relays each Boolean toggle value unchanged to the view model's onTampilkanYangDihapusChange
 * through a (Boolean) -> Unit callback.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel

internal class OnTampilkanYangDihapusChangeHandler(
    private val viewModel: PenjualanViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) { viewModel.onTampilkanYangDihapusChange(value) }
}
