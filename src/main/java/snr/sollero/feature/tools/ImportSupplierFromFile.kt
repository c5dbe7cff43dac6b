package snr.sollero.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.sollero.global.ToastLevel

/**
 * Same flow as the customer import; the result string is shown as-is.
 */
suspend fun importSupplierFromFile(
    snackbarHostState: SnackbarHostState,
    isParsing: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
) {
    isParsing.setValue(true)
    try {
        val filePath = importFileChooser()
        if (filePath != null) {
            val res = withContext(Dispatchers.IO) { importSupplierFromExcel(filePath) }
            toastLevel.setValue(ToastLevel.Success)
            snackbarHostState.showSnackbar(res)
        }
    } catch (ex: Exception) {
        // Only Exception is caught; the message may be null and then shows as "null".
        toastLevel.setValue(ToastLevel.Danger)
        snackbarHostState.showSnackbar("Import gagal: ${ex.message}")
    }
    isParsing.setValue(false)
}
