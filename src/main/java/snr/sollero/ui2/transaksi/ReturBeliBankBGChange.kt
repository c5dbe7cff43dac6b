/*
 * Wraps a ReturBeliViewModel as a (String) -> Unit that forwards each string it receives to
 * onBankBGChange.
 */
package snr.sollero.ui2.transaksi

import snr.sollero.feature.transaksi.returbeli.ReturBeliViewModel
import snr.keikopos.feature.transaksi.returbeli.onBankBGChange

internal class ReturBeliBankBGChange(
    private val viewModel: ReturBeliViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onBankBGChange(value)
}
