/*
 * Uploads the locally unsynced bill-of-materials rows through the repository and reports the
 * outcome. On success it sets a success level, and on any exception it sets a danger level and
 * shows the exception's message.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.BillOfMaterialsRepository

suspend fun syncBomAction(
    bomRepo: BillOfMaterialsRepository,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>
) {
    try {
        bomRepo.uploadUnsynced()
        // The level is set before showSnackbar, which suspends until the snackbar is dismissed.
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("Data disinkronkan")
    } catch (e: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Sync gagal: ${e.message}")
    }
}
