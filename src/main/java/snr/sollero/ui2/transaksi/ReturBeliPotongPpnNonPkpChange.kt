/*
 * Boolean version of the same adapter: a (Boolean) -> Unit that hands each value to
 * onPotongPpnNonPkpChange.
 */
package snr.sollero.ui2.transaksi

import snr.sollero.feature.transaksi.returbeli.ReturBeliViewModel

internal class ReturBeliPotongPpnNonPkpChange(
    private val viewModel: ReturBeliViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) = viewModel.onPotongPpnNonPkpChange(value)
}
