/*
 * Suspend action that ignores its CoroutineScope argument and simply awaits the view model's
 * loadHistory call.
 */
package snr.keikopos.feature.transaksi.returbeli

import kotlinx.coroutines.CoroutineScope

internal class LoadHistoryAction(
    private val viewModel: ReturBeliViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.loadHistory()
    }
}
