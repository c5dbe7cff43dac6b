/*
 * Fetches a production order's saved overhead rows into UI state, marks that order as the one
 * being edited, toggles the overhead panel and closes the materials panel.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.shared.laporan.SumberDataProduksi

internal suspend fun loadOverheadItems(
    cur: ProductionOrderEntity,
    sumberProduksi: SumberDataProduksi,
    overheadItems: MutableState<List<OverheadItem>>,
    editOverheadItem: MutableState<ProductionOrderEntity?>,
    showAddOverhead: MutableState<Boolean>,
    showAddBahan: MutableState<Boolean>
) {
    val saved = sumberProduksi.overheadSpk(cur.noSpk)
    overheadItems.value = saved.map {
        // The cost becomes display text with thousand separators, and the other fields are copied
        // unchanged.
        OverheadItem(it.id, it.nama, it.biaya.formatThousandSeparator(), it.kodeAkunBayar, it.metodeBayar)
    }
    editOverheadItem.value = cur
    // This toggles rather than sets the panel, so a second call hides it again.
    showAddOverhead.value = !showAddOverhead.value
    showAddBahan.value = false
}
