/*
 * Forwards each Int page value unchanged to the view model's onPageChange; no range check is done
 * here.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.stock_opname.StockOpnameViewModel

private class StockOpnamePageChangeRef(
    private val viewModel: StockOpnameViewModel
) : (Int) -> Unit {
    override fun invoke(value: Int) = viewModel.onPageChange(value)
}
