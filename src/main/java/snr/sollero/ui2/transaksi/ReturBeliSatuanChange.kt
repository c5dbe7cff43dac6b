/*
 * A (String) -> Unit that delivers each value to ReturBeliViewModel.onSatuanChange without
 * changing it.
 */
package snr.sollero.ui2.transaksi

import snr.sollero.feature.transaksi.returbeli.ReturBeliViewModel

internal class ReturBeliSatuanChange(
    private val viewModel: ReturBeliViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onSatuanChange(value)
}
