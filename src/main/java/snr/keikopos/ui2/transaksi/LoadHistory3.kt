/*
 * Suspends until the held ReturJualViewModel's loadHistory returns, and can only be called with a
 * CoroutineScope receiver.
 */
package snr.keikopos.ui2.transaksi

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.feature.transaksi.returjual.ReturJualViewModel

class LoadHistory3(
    private val viewModel: ReturJualViewModel,
) {
    suspend operator fun CoroutineScope.invoke() {
        viewModel.loadHistory()
    }
}
