/*
 * Click action for one production order that stores the order in the tutup item state, then sets
 * the tutup dialog flag to true.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class SpkTutupAction(
    private val item: ProductionOrderEntity,
    private val tutupItemState: MutableState<ProductionOrderEntity?>,
    private val showTutupDialogState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        setTutupItem(tutupItemState, item)
        setShowTutupDialog(showTutupDialogState, true)
    }
}
