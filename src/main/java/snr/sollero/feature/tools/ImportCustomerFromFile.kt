package snr.sollero.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.sollero.global.ToastLevel

/**
 * Null path from the chooser means nothing is imported and no snackbar shows.
 */
suspend fun importCustomerFromFile(
    snackbarHostState: SnackbarHostState,
    isParsing: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
) {
    isParsing.setValue(true)
    try {
        val filePath = importFileChooser()
        if (filePath != null) {
            val res = withContext(Dispatchers.IO) { importCustomerFromExcel(filePath) }
            // Level is set before showSnackbar so the snackbar is styled as success.
            toastLevel.setValue(ToastLevel.Success)
            snackbarHostState.showSnackbar(res)
        }
    } catch (ex: Exception) {
        toastLevel.setValue(ToastLevel.Danger)
        snackbarHostState.showSnackbar("Import gagal: ${ex.message}")
    }
    // Not in finally; cancellation leaves isParsing true.
    isParsing.setValue(false)
}
