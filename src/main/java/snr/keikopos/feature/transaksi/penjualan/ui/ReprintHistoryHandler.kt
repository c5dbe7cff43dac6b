/*
 * Forwards each id it is called with to the view model's reprintHistory and makes no checks of its
 * own.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel

internal class ReprintHistoryHandler(
    private val viewModel: PenjualanViewModel
) : (Int) -> Unit {
    override fun invoke(id: Int) { viewModel.reprintHistory(id) }
}
