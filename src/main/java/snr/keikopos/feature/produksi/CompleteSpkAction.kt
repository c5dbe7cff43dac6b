/*
 * Zero-argument callable that, on invoke, stores its production order as the completion target in
 * shared Compose state and raises the complete-dialog flag.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class CompleteSpkAction(
    private val item: ProductionOrderEntity,
    private val completeItem: MutableState<ProductionOrderEntity?>,
    private val showCompleteDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        completeItem.value = item
        showCompleteDialog.value = true
    }
}
