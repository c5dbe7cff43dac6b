/*
 * Callable that fetches an order's overhead costs in a coroutine and converts them to form rows
 * with thousand-separated cost text. It then points the overhead panel at that order, toggles it
 * and closes the material panel.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.shared.laporan.SumberDataProduksi

internal class LoadOverheadAction(
    private val scope: CoroutineScope,
    private val item: ProductionOrderEntity,
    private val sumberProduksi: SumberDataProduksi,
    private val overheadItems: MutableState<List<OverheadItem>>,
    private val editOverheadItem: MutableState<ProductionOrderEntity?>,
    private val showAddOverhead: MutableState<Boolean>,
    private val showAddBahan: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Runs in the supplied scope, so invoke returns at once and state changes only after the
        // fetch finishes.
        scope.launch {
            val items = sumberProduksi.overheadSpk(item.noSpk).map { e ->
                OverheadItem(
                    id = e.id,
                    nama = e.nama,
                    biaya = e.biaya.formatThousandSeparator(),
                    kodeAkunBayar = e.kodeAkunBayar,
                    metodeBayar = e.metodeBayar,
                )
            }
            overheadItems.value = items
            editOverheadItem.value = item
            // This toggles the flag rather than setting it, so a second invoke hides the panel,
            // even for another order.
            showAddOverhead.value = !showAddOverhead.value
            showAddBahan.value = false
        }
    }
}
