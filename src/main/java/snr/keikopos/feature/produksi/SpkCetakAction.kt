/*
 * Click action for one production order that stores the order in the cetak item state, then sets
 * the cetak dialog flag to true.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity

internal class SpkCetakAction(
    private val item: ProductionOrderEntity,
    private val cetakItemState: MutableState<ProductionOrderEntity?>,
    private val showCetakDialogState: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        setCetakItem(cetakItemState, item)
        setShowCetakDialog(showCetakDialogState, true)
    }
}
