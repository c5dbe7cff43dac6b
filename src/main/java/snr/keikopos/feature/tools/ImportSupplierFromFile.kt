/*
 * Follows the customer import flow but for suppliers: the chooser and importSupplierFromExcel both
 * run on Dispatchers.IO, and the returned string becomes the success snackbar.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.global.ToastLevel

suspend fun importSupplierFromFile(
    snackbarHostState: SnackbarHostState,
    isParsing: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
) {
    isParsing.value = true
    try {
        val filePath = withContext(Dispatchers.IO) { importFileChooser() }
        if (filePath != null) {
            val res = withContext(Dispatchers.IO) { importSupplierFromExcel(filePath) }
            // The level is set before the snackbar is shown. Any exception from the chooser or the
            // import skips this and takes the Danger branch instead.
            toastLevel.value = ToastLevel.Success
            snackbarHostState.showSnackbar(res)
        }
    } catch (ex: Exception) {
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Import gagal: ${ex.message}")
    }
    isParsing.value = false
}
