/*
 * Zero-argument callable that, on invoke, stores its production order as the return target in
 * shared Compose state and raises the return-dialog flag.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class ReturSpkAction(
    private val item: ProductionOrderEntity,
    private val returItem: MutableState<ProductionOrderEntity?>,
    private val showReturDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        returItem.value = item
        showReturDialog.value = true
    }
}
