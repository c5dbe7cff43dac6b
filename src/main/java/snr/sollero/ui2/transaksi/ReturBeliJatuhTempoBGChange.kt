/*
 * Wraps a ReturBeliViewModel as a (String) -> Unit that forwards every value, unchanged, to
 * onJatuhTempoBGChange.
 */
package snr.sollero.ui2.transaksi

import snr.sollero.feature.transaksi.returbeli.ReturBeliViewModel
import snr.keikopos.feature.transaksi.returbeli.onJatuhTempoBGChange

internal class ReturBeliJatuhTempoBGChange(
    private val viewModel: ReturBeliViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onJatuhTempoBGChange(value)
}
