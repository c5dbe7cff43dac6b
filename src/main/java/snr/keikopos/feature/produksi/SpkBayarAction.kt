/*
 * Click action for one production order that stores the order in the bayar item state, then sets
 * the bayar dialog flag to true.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class SpkBayarAction(
    private val item: ProductionOrderEntity,
    private val bayarItemState: MutableState<ProductionOrderEntity?>,
    private val showBayarDialogState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        setBayarItem(bayarItemState, item)
        setShowBayarDialog(showBayarDialogState, true)
    }
}
