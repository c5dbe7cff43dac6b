/*
 * Behaves the same as StockOpnameSearchTermRef: each string goes unchanged to the view model's
 * onSearchTermChanged.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.stock_opname.StockOpnameViewModel

private class StockOpnameSearchTermRefAlt(
    private val viewModel: StockOpnameViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onSearchTermChanged(value)
}
