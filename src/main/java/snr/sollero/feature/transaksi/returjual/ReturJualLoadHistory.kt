/*
 * Suspending wrapper that awaits the view model's loadHistory, so callers must run it inside a
 * coroutine.
 */
package snr.sollero.feature.transaksi.returjual

class ReturJualLoadHistory(
    private val viewModel: ReturJualViewModel
) {
    suspend operator fun invoke() {
        viewModel.loadHistory()
    }
}
