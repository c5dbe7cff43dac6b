/*
 * Exposes ReturJualViewModel.onKodeInputChange as a (String) -> Unit, so it can be passed anywhere
 * that function type is accepted.
 */
package snr.sollero.ui2.transaksi

import snr.sollero.feature.transaksi.returjual.ReturJualViewModel

// ─── Retur Jual ───────────────────────────────────────────────────────────────

internal class ReturJualKodeInputChange(
    private val viewModel: ReturJualViewModel
) : (String) -> Unit {
    override fun invoke(value: String) = viewModel.onKodeInputChange(value)
}
