/*
 * Saves an inline serah edit for one material row. It parses the typed text, ends the edit the
 * same way cancel does, then launches SpkSerahSaveJob in the given scope with the value, the
 * order, the repositories, the reload callback and the UI states.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.laporan.SumberDataProduksi
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.shared.repository.RepositorySwitcher

internal class SpkSerahSaveAction(
    private val material: ProductionMaterialUseEntity,
    private val scope: CoroutineScope,
    private val editingSerahValueState: MutableState<String>,
    private val editingSerahIdState: MutableState<String?>,
    private val repositorySwitcher: RepositorySwitcher,
    private val item: ProductionOrderEntity,
    private val spkRepo: ProductionOrderRepository,
    private val loadData: suspend () -> Unit,
    private val snackbarHostState: SnackbarHostState,
    private val sumberProduksi: SumberDataProduksi,
    private val materialItemsState: MutableState<List<ProductionMaterialUseEntity>>,
    private val toastLevelState: MutableState<ToastLevel>,
) : () -> Unit {

    override fun invoke() {
        // A comma is accepted as decimal separator; unparsable input counts as 0
        val value = readEditingSerahValue(editingSerahValueState).replace(",", ".").toDoubleOrNull() ?: 0.0
        val mat = material
        // The edit id is cleared synchronously before the job runs, whatever the save's outcome
        // turns out to be.
        writeEditingSerahId(editingSerahIdState, null)
        // The parsed Double is passed by value, so later typing in the text state does not change
        // this save.
        scope.launch(block = SpkSerahSaveJob(repositorySwitcher, mat, value, item, spkRepo, loadData, snackbarHostState, sumberProduksi, materialItemsState, toastLevelState))
    }
}
