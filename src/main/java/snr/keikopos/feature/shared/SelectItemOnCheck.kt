/*
 * Syncs selectedItems with a checkbox: checking stores the item under its kode at quantity 1.0,
 * overwriting any quantity, and unchecking removes it.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.snapshots.SnapshotStateMap
import snr.keikopos.models.v_BarangModel

internal class SelectItemOnCheck(private val selectedItems: SnapshotStateMap<String, Pair<v_BarangModel, Double>>, private val item: v_BarangModel) : (Boolean) -> Unit {
    override fun invoke(checked: Boolean) {
        if (checked) selectedItems[item.kode] = item to 1.0
        else selectedItems.remove(item.kode)
    }
}
