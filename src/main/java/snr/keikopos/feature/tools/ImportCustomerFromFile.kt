/*
 * Imports customers from a user-chosen Excel file, raising isParsing while it runs and reporting
 * either the importer's result string or the exception message in a snackbar.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.global.ToastLevel

suspend fun importCustomerFromFile(
    snackbarHostState: SnackbarHostState,
    isParsing: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
) {
    isParsing.value = true
    try {
        val filePath = withContext(Dispatchers.IO) { importFileChooser() }
        // A null path from the chooser skips the import and shows no snackbar.
        if (filePath != null) {
            val res = withContext(Dispatchers.IO) { importCustomerFromExcel(filePath) }
            toastLevel.value = ToastLevel.Success
            snackbarHostState.showSnackbar(res)
        }
    } catch (ex: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Import gagal: ${ex.message}")
    }
    // showSnackbar suspends until the snackbar is dismissed, so isParsing stays true while the
    // message is showing.
    isParsing.value = false
}
