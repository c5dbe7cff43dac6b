/*
 * Toggles the overhead section of one production order. When a toggle expands the section and the
 * shown list is empty, it fetches the order's overhead costs in a coroutine and builds
 * OverheadItem rows with thousand-separated costs. A failed fetch is reported through the snackbar
 * at Danger level.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.shared.laporan.SumberDataProduksi

internal class SpkOverheadExpandAction(
    private val scope: CoroutineScope,
    private val overheadExpandedState: MutableState<Boolean>,
    private val overheadDisplayItemsState: MutableState<List<OverheadItem>>,
    private val item: ProductionOrderEntity,
    private val sumberProduksi: SumberDataProduksi,
    private val snackbarHostState: SnackbarHostState,
    private val toastLevel: MutableState<ToastLevel>,
) : () -> Unit {

    override fun invoke() {
        // The flag is flipped first, so the check below reads the new value, and a collapse never
        // loads.
        setOverheadExpanded(overheadExpandedState, !getOverheadExpanded(overheadExpandedState))
        // Overhead costs are loaded only once, on the first expand
        if (getOverheadExpanded(overheadExpandedState) && getOverheadDisplayItems(overheadDisplayItemsState).isEmpty()) {
            // If the lookup returns no rows, the list stays empty, so the next expand queries
            // again.
            scope.launch {
                try {
                    // Rows are looked up by noSpk, and only biaya is reformatted; id, nama and
                    // kodeAkunBayar pass through as they are.
                    setOverheadDisplayItems(overheadDisplayItemsState, overheadSpk(sumberProduksi, item.noSpk).map {
                        OverheadItem(id = it.id, nama = it.nama, biaya = formatThousandSeparator(it.biaya), kodeAkunBayar = it.kodeAkunBayar)
                    })
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the coroutine stops rather than being reported
                    // as a failed load.
                    throw e
                } catch (e: Exception) {
                    // A failed load leaves the list as it was and says so
                    toastLevel.value = ToastLevel.Danger
                    snackbarHostState.showSnackbar("Gagal memuat biaya overhead: ${e.message}")
                }
            }
        }
    }
}
