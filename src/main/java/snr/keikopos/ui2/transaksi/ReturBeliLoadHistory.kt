/*
 * Suspend callable that hands off to the view model's loadHistory, so it must be called from a
 * coroutine.
 */
package snr.keikopos.ui2.transaksi

import snr.keikopos.feature.transaksi.returbeli.ReturBeliViewModel

class ReturBeliLoadHistory(private val viewModel: ReturBeliViewModel) {
    suspend operator fun invoke() {
        viewModel.loadHistory()
    }
}
