/*
 * Wraps ReturJualViewModel.onJatuhTempoBGChange as a (String) -> Unit bound to a single view
 * model.
 */
package snr.sollero.ui2.transaksi

import snr.sollero.feature.transaksi.returjual.ReturJualViewModel

internal class ReturJualJatuhTempoBGChange(
    private val viewModel: ReturJualViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onJatuhTempoBGChange(value)
}
