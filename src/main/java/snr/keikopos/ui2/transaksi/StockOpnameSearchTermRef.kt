/*
 * Forwards each search string unchanged to the view model's onSearchTermChanged, so it can be
 * passed wherever a (String) -> Unit is expected.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.stock_opname.StockOpnameViewModel

private class StockOpnameSearchTermRef(
    private val viewModel: StockOpnameViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onSearchTermChanged(value)
}
