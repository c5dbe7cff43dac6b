/*
 * Cancels the order held in cancelItem by saving a copy with status CANCELLED and releasing its
 * allocated materials, then closes the dialog, clears the selection, reloads data and reports the
 * result in a snackbar.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.ProductionUnitSync
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository

suspend fun runBatalSpk(
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    labels: ProductionLabels,
    cancelItem: MutableState<ProductionOrderEntity?>,
    showCancelDialog: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
) {
    try {
        // The order number is captured first because cancelItem is cleared later, and a null
        // selection throws here into the catch branch.
        val noSpkBatal = cancelItem.value!!.noSpk
        spkRepo.save(
            cancelItem.value!!.copy(
                status = "CANCELLED"
            )
        )
        // lepaskan bahan yang dialokasikan ke SPK yang dibatalkan
        ProductionUnitSync.releaseMaterialsOfSpk(noSpkBatal)
        showCancelDialog.value = false
        cancelItem.value = null
        loadData()
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("${labels.spk} dibatalkan")
    } catch (e: Exception) {
        // A failure during save or release leaves the dialog open and the item still selected.
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
