package snr.sollero.feature.transaksi.penjualan.ui

import snr.sollero.feature.transaksi.penjualan.PenjualanViewModel
import snr.sollero.feature.transaksi.penjualan.openFindBarang

/**
 * Same call as OpenFindBarangInputSectionA; both open the item finder with no arguments.
 */
internal class OpenFindBarangInputSectionB(
    private val viewModel: PenjualanViewModel
) : () -> Unit {
    override fun invoke() { openFindBarang(viewModel) }
}
