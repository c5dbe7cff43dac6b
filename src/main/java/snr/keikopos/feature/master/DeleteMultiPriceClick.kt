package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import snr.keikopos.models.BarangMultiPriceModel

/**
 * Click handler that launches the deletion of [item] in [scope].
 */
internal class DeleteMultiPriceClick(
    private val scope: CoroutineScope,
    private val deleteMultiPrice: suspend (BarangMultiPriceModel) -> Unit,
    private val item: BarangMultiPriceModel,
) : () -> Unit {
    /**
     * Returns immediately; deletion runs in scope, and its failures surface there, not to the
     * caller.
     * Each click launches a new coroutine, so repeated clicks delete repeatedly.
     */
    override fun invoke() {
        scope.launch { deleteMultiPrice(item) }
    }
}
