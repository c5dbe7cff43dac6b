/*
 * Prepares the overhead editor for a production order. It fetches that order's overhead entries by
 * its noSpk and turns each into an OverheadItem, with the cost formatted using thousand
 * separators. It then records the order being edited, toggles the overhead panel and closes the
 * bahan panel.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.shared.laporan.SumberDataProduksi

internal suspend fun loadOverheadEffect(
    itm: ProductionOrderEntity,
    sumberProduksi: SumberDataProduksi,
    overheadItems: MutableState<List<OverheadItem>>,
    editOverheadItem: MutableState<ProductionOrderEntity?>,
    showAddOverhead: MutableState<Boolean>,
    showAddBahan: MutableState<Boolean>
) {
    setOverheadItems(
        overheadItems,
        overheadSpk(
            sumberProduksi,
            itm.noSpk
        ).map {
            we -> OverheadItem(we.id, we.nama, we.biaya.formatThousandSeparator(), we.kodeAkunBayar, we.metodeBayar)
        }
    )
    setEditOverheadItem(editOverheadItem, itm)
    // This is a toggle, so a second call hides the overhead panel again, although the list is
    // still reloaded.
    setShowAddOverhead(showAddOverhead, !getShowAddOverhead(showAddOverhead))
    setShowAddBahan(showAddBahan, false)
}
