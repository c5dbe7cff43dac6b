/*
 * Forwards each String unchanged to the view model's onKodeBrgChanged, so it can be passed
 * wherever a (String) -> Unit is expected.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.stock_opname.StockOpnameViewModel

private class StockOpnameKodeBrgChangedRef(
    private val viewModel: StockOpnameViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onKodeBrgChanged(value)
}
