package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.ProductionOrderRepository
import snr.keikopos.util.DateTimeUtils

/**
 * Persist the production order as IN_PROGRESS with today's date as the start date.
 * Then closes the start dialog, clears the selected item, reloads the data and shows a snackbar;
 * the start is logged afterwards in a separate coroutine launched on [scope].
 */
internal suspend fun saveStartedProduction(
    sessionManager: SessionManager,
    spkRepo: ProductionOrderRepository,
    loadData: suspend () -> Unit,
    snackbarHostState: SnackbarHostState,
    labels: ProductionLabels,
    scope: CoroutineScope,
    startItem: MutableState<ProductionOrderEntity?>,
    showStartDialog: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
) {
    try {
        // Throws a NullPointerException when no item is selected; the catch below turns that into
        // a Danger snackbar with nothing saved.
        val entity = startItem.value!!
        // take(10) keeps only the leading date part of the timestamp, e.g. "2024-05-01 09:30:00"
        // becomes "2024-05-01".
        val saved = entity.copy(
            status      = "IN_PROGRESS",
            tanggalMulai = DateTimeUtils.currentDateTimeString.take(10)
        )
        // Lokasi falls back to the session's location when the order has none
        val savedKodeProduk = saved.kodeProduk
        val savedLokasi     = saved.lokasi ?: sessionManager.lokasi
        val savedQty        = saved.qtyRencana
        val savedNoSpk      = saved.noSpk
        // Everything after this line runs only if the save succeeds; a failure skips the dialog
        // reset and the reload.
        spkRepo.save(saved)
        showStartDialog.value = false
        startItem.value = null
        loadData()
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("${labels.menuProduksi} dimulai")
        // The log runs in its own coroutine after the snackbar, so it cannot hold up or undo the
        // saved start.
        scope.launch {
            try {
                logStartedProduction(saved, savedLokasi, savedNoSpk, sessionManager)
            } catch (e: Exception) {
                toastLevel.value = ToastLevel.Danger
                snackbarHostState.showSnackbar("Jurnal ${labels.menuProduksi} gagal: ${e.message}")
            }
        }
    } catch (e: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error: ${e.message}")
    }
}
