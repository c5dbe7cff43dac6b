/*
 * A (String) -> Unit whose invoke passes each string unchanged to ReturJualViewModel.onNoBGChange.
 */
package snr.sollero.ui2.transaksi

import snr.sollero.feature.transaksi.returjual.ReturJualViewModel

internal class ReturJualNoBGChange(
    private val viewModel: ReturJualViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onNoBGChange(value)
}
