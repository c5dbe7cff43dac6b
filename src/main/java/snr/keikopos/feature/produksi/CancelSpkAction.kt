/*
 * Zero-argument callable that, on invoke, stores its production order as the cancel target in
 * shared Compose state and raises the cancel-dialog flag.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class CancelSpkAction(
    private val item: ProductionOrderEntity,
    private val cancelItem: MutableState<ProductionOrderEntity?>,
    private val showCancelDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        cancelItem.value = item
        showCancelDialog.value = true
    }
}
