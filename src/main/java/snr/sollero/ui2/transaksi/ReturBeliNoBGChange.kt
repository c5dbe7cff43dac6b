/*
 * Forwards each string passed to invoke straight to ReturBeliViewModel.onNoBGChange, with no
 * filtering or conversion.
 */
package snr.sollero.ui2.transaksi

import snr.sollero.feature.transaksi.returbeli.ReturBeliViewModel
import snr.keikopos.feature.transaksi.returbeli.onNoBGChange

internal class ReturBeliNoBGChange(
    private val viewModel: ReturBeliViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onNoBGChange(value)
}
