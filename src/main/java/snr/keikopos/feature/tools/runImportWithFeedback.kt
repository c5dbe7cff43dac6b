/*
 * Runs the import on the IO dispatcher and drives the preview through the passed Compose states. A
 * failure only reports the error and keeps the preview and summary open.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.global.ToastLevel

suspend fun runImportWithFeedback(
    snackbarHostState: SnackbarHostState,
    summary: ImportSummary,
    options: ImportOptions,
    toastLevel: MutableState<ToastLevel>,
    showPreview: MutableState<Boolean>,
    importSummary: MutableState<ImportSummary?>
) {
    try {
        withContext(Dispatchers.IO) { executeImportInBackground(summary, options) }
        toastLevel.value = ToastLevel.Success
        snackbarHostState.showSnackbar("Import berhasil!")
        // showSnackbar suspends until the message is dismissed, so the preview closes only after
        // that.
        showPreview.value = false
        importSummary.value = null
    } catch (e: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Import gagal: ${e.message}")
    }
}
