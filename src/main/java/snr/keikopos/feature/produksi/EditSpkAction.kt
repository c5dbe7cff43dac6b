/*
 * Zero-argument callable that, on invoke, places its production order in the shared edit slot and
 * sets the form-visibility flag to true.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class EditSpkAction(
    private val item: ProductionOrderEntity,
    private val editItem: MutableState<ProductionOrderEntity?>,
    private val showForm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        editItem.value = item
        showForm.value = true
    }
}
