/*
 * Adapts ReturJualViewModel.onSatuanChange to a (String) -> Unit; each call forwards its value as
 * is.
 */
package snr.sollero.ui2.transaksi

import snr.sollero.feature.transaksi.returjual.ReturJualViewModel

internal class ReturJualSatuanChange(
    private val viewModel: ReturJualViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onSatuanChange(value)
}
