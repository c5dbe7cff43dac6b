package snr.keikopos.feature.transaksi.returjual

import kotlinx.coroutines.CoroutineScope

// Coroutine block that reloads the retur jual history
class ReturJualLoadHistoryAction(private val viewModel: ReturJualViewModel) :
    suspend (CoroutineScope) -> Unit {
    /**
     * The given scope is ignored; loading runs in the caller's coroutine and suspends it until
     * loadHistory returns.
     */
    override suspend fun invoke(p1: CoroutineScope) {
        viewModel.loadHistory()
        return
    }
}
