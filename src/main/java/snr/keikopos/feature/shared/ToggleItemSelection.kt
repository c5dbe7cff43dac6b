/*
 * Flips an item's membership in selectedItems by its kode: a present item is removed, and an
 * absent one is added at quantity 1.0.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.snapshots.SnapshotStateMap
import snr.keikopos.models.v_BarangModel

internal class ToggleItemSelection(private val selectedItems: SnapshotStateMap<String, Pair<v_BarangModel, Double>>, private val item: v_BarangModel) : () -> Unit {
    override fun invoke() {
        if (selectedItems.containsKey(item.kode)) selectedItems.remove(item.kode)
        else selectedItems[item.kode] = item to 1.0
    }
}
