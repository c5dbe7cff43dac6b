/*
 * Click action for one production order that stores the order in the kirim item state, then sets
 * the kirim dialog flag to true.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class SpkKirimAction(
    private val item: ProductionOrderEntity,
    private val kirimItemState: MutableState<ProductionOrderEntity?>,
    private val showKirimDialogState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        setKirimItem(kirimItemState, item)
        setShowKirimDialog(showKirimDialogState, true)
    }
}
