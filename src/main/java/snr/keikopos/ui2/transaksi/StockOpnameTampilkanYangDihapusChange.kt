/*
 * Forwards each Boolean toggle value unchanged to the wrapped view model's
 * onTampilkanYangDihapusChange.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.stock_opname.StockOpnameViewModel

private class StockOpnameTampilkanYangDihapusChange(
    private val viewModel: StockOpnameViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.onTampilkanYangDihapusChange(value)
}
