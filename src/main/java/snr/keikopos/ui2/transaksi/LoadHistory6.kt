/*
 * Calling this with a CoroutineScope receiver suspends on the constructor-supplied
 * ReturJualViewModel's loadHistory and adds no other work.
 */
package snr.keikopos.ui2.transaksi

import kotlinx.coroutines.CoroutineScope
import snr.keikopos.feature.transaksi.returjual.ReturJualViewModel

class LoadHistory6(
    private val viewModel: ReturJualViewModel,
) {
    suspend operator fun CoroutineScope.invoke() {
        viewModel.loadHistory()
    }
}
