/*
 * Forwards each page value to the top-level onHistoryPageChange together with the held view model,
 * which it passes as the first argument.
 */
package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.onHistoryPageChange

internal class OnHistoryPageChangeHandler(
    private val viewModel: PenjualanViewModel
) : (Int) -> Unit {
    override fun invoke(value: Int) { onHistoryPageChange(viewModel, value) }
}
