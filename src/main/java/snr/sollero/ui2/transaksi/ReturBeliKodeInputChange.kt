/*
 * Turns ReturBeliViewModel.onKodeInputChange into a (String) -> Unit object; each instance stays
 * bound to the one view model it was given.
 */
package snr.sollero.ui2.transaksi

import snr.sollero.feature.transaksi.returbeli.ReturBeliViewModel

// ─── Retur Beli ───────────────────────────────────────────────────────────────

internal class ReturBeliKodeInputChange(
    private val viewModel: ReturBeliViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onKodeInputChange(value)
}
