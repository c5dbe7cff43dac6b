/*
 * Runs the held ReturJualViewModel's loadHistory as a suspend call, which only a CoroutineScope
 * receiver can invoke.
 */
package snr.keikopos.ui2.transaksi

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.feature.transaksi.returjual.ReturJualViewModel

class LoadHistory4(
    private val viewModel: ReturJualViewModel,
) {
    suspend operator fun CoroutineScope.invoke() {
        viewModel.loadHistory()
    }
}
