/*
 * A (Boolean) -> Unit whose invoke passes the flag unchanged to
 * ReturBeliViewModel.onPpnIkutDireturChange.
 */
package snr.sollero.ui2.transaksi

import snr.sollero.feature.transaksi.returbeli.ReturBeliViewModel

internal class ReturBeliPpnIkutDireturChange(
    private val viewModel: ReturBeliViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.onPpnIkutDireturChange(value)
}
