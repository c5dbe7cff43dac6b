/*
 * Forwards each String unchanged to the view model's onKeteranganChanged, so it can be passed
 * wherever a (String) -> Unit is expected.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.stock_opname.StockOpnameViewModel

private class StockOpnameKeteranganChangedRef(
    private val viewModel: StockOpnameViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onKeteranganChanged(value)
}
