/*
 * Forwards in the same way as its A counterpart: every invoke calls the view model's
 * openFindBarang.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel

internal class OpenFindBarangInputSectionB(
    private val viewModel: PenjualanViewModel
) : () -> Unit {
    override fun invoke() { viewModel.openFindBarang() }
}
