/*
 * Forwards each Int page-size value unchanged to the view model's onPageSizeChange; no range check
 * is done here.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.stock_opname.StockOpnameViewModel

private class StockOpnamePageSizeChangeRef(
    private val viewModel: StockOpnameViewModel
) : (Int) -> Unit {
    override fun invoke(value: Int) = viewModel.onPageSizeChange(value)
}
