/*
 * Zero-argument callable that, on invoke, stores its production order as the start target in
 * shared Compose state and raises the start-dialog flag.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class StartSpkAction(
    private val item: ProductionOrderEntity,
    private val startItem: MutableState<ProductionOrderEntity?>,
    private val showStartDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        startItem.value = item
        showStartDialog.value = true
    }
}
