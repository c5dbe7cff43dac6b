/*
 * Loads the saved overhead rows of one production order, keyed by noSpk, into UI state and records
 * that order as the one being edited.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.shared.laporan.SumberDataProduksi

internal suspend fun loadOverheadItemsAksi(
    cur: ProductionOrderEntity,
    sumberProduksi: SumberDataProduksi,
    overheadItems: MutableState<List<OverheadItem>>,
    editOverheadItem: MutableState<ProductionOrderEntity?>,
    showAddOverhead: MutableState<Boolean>,
    showAddBahan: MutableState<Boolean>
) {
    val saved = sumberProduksi.overheadSpk(cur.noSpk)
    overheadItems.value = saved.map {
        // The cost is formatted with thousand separators for display.
        OverheadItem(it.id, it.nama, it.biaya.formatThousandSeparator(), it.kodeAkunBayar, it.metodeBayar)
    }
    editOverheadItem.value = cur
    // The overhead panel is flipped, so repeated calls alternate between showing and hiding it,
    // while the materials panel is always closed.
    showAddOverhead.value = !showAddOverhead.value
    showAddBahan.value = false
}
