/*
 * Updates an item's quantity: qtyText keeps the raw input, while selectedItems gets the parsed
 * quantity.
 */
package snr.keikopos.feature.shared

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import snr.keikopos.models.v_BarangModel

internal class OnQtyTextChange(private val selectedItems: SnapshotStateMap<String, Pair<v_BarangModel, Double>>, private val item: v_BarangModel, private val qtyText: MutableState<String>) : (String) -> Unit {
    override fun invoke(newValue: String) {
        val filtered = newValue.filter { it.isDigit() || it == '.' }
        // Only digits and dots are parsed; "" or "1.2.3" fall back to 1.0, and "0" is raised to
        // 1.0 below.
        var newQty = filtered.toDoubleOrNull() ?: 1.0
        qtyText.value = newValue
        selectedItems[item.kode] = item to newQty.coerceAtLeast(1.0)
    }
}
