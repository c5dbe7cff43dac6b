/*
 * Puts the item with quantity q into the shared selection, keyed by its code, replacing any
 * earlier entry.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import snr.keikopos.models.v_BarangModel

internal class SelectItemAction(
    private val q: Double,
    private val selectedItems: SnapshotStateMap<String, Pair<v_BarangModel, Double>>,
    private val item: v_BarangModel,
    private val qtyText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // toLong truncates, so q 2.7 shows as 2 while the map keeps 2.7.
        qtyText.value = q.toLong().toString()
        selectedItems[item.kode] = item to q
    }
}
