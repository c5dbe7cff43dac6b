/*
 * Suspend operator with a CoroutineScope receiver that only calls loadHistory on the
 * ReturJualViewModel given at construction.
 */
package snr.keikopos.ui2.transaksi

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.feature.transaksi.returjual.ReturJualViewModel

class LoadHistory5(
    private val viewModel: ReturJualViewModel,
) {
    suspend operator fun CoroutineScope.invoke() {
        viewModel.loadHistory()
    }
}
