/*
 * Toggles one item's selection on click. If the item is selected, its kode is removed from the set
 * and the source map. Otherwise the kode is added, with PICKER as its source.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangEntity

private class PerbaikiStokToggleSelection(
    private val isSelected: Boolean,
    private val barang: BarangEntity,
    private val selectedKodes: MutableState<Set<String>>,
    private val selectionSourceMap: MutableState<Map<String, SelectionSource>>
) : Function0<Unit> {
    /**
     * The direction comes from isSelected as captured at construction, not from the current
     * contents of selectedKodes.
     */
    override fun invoke() {
        if (isSelected) {
            selectedKodes.value = selectedKodes.value - barang.kode
            selectionSourceMap.value = selectionSourceMap.value - barang.kode
        } else {
            selectedKodes.value = selectedKodes.value + barang.kode
            selectionSourceMap.value = selectionSourceMap.value + (barang.kode to SelectionSource.PICKER)
        }
    }
}
