/*
 * Applies a checkbox change for one item. Checking adds its kode to the selected set and records
 * PICKER as its selection source, while unchecking removes the kode from both. Each step assigns a
 * new collection, so observers of the state see the change.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangEntity

private class PerbaikiStokCheckedChange(
    private val barang: BarangEntity,
    private val selectedKodes: MutableState<Set<String>>,
    private val selectionSourceMap: MutableState<Map<String, SelectionSource>>
) : Function1<Boolean, Unit> {
    override fun invoke(checked: Boolean) {
        if (checked) {
            selectedKodes.value = selectedKodes.value + barang.kode
            selectionSourceMap.value = selectionSourceMap.value + (barang.kode to SelectionSource.PICKER)
        } else {
            selectedKodes.value = selectedKodes.value - barang.kode
            // Removing a kode that is not present leaves the map unchanged.
            selectionSourceMap.value = selectionSourceMap.value - barang.kode
        }
    }
}
