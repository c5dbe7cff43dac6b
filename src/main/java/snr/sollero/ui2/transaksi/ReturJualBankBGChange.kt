/*
 * Same adapter shape for ReturJualViewModel: each call to invoke forwards its string to
 * onBankBGChange.
 */
package snr.sollero.ui2.transaksi

import snr.sollero.feature.transaksi.returjual.ReturJualViewModel

internal class ReturJualBankBGChange(
    private val viewModel: ReturJualViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onBankBGChange(value)
}
