/*
 * Forwards each string value it receives, unaltered, to the view model's onHistoryExpand, acting
 * as a plain one-argument callback.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel

internal class OnHistoryExpandHandler(
    private val viewModel: PenjualanViewModel
) : (String) -> Unit {
    override fun invoke(value: String) { viewModel.onHistoryExpand(value) }
}
