/*
 * Click action for one production order that stores the order in the terima item state, then sets
 * the terima dialog flag to true.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class SpkTerimaAction(
    private val item: ProductionOrderEntity,
    private val terimaItemState: MutableState<ProductionOrderEntity?>,
    private val showTerimaDialogState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        setTerimaItem(terimaItemState, item)
        setShowTerimaDialog(showTerimaDialogState, true)
    }
}
