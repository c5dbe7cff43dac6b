/*
 * Creates the customer import template on the IO dispatcher and reports the outcome through the
 * toast-level callback and a snackbar that shows the saved path.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.global.ToastLevel

suspend fun exportCustomerTemplate(
    setToast: (ToastLevel) -> Unit,
    snackbar: SnackbarHostState
) {
    try {
        val path = withContext(Dispatchers.IO) { generateCustomerTemplate() }
        setToast(ToastLevel.Success)
        snackbar.showSnackbar("Template disimpan ke: $path")
    } catch (e: UnsupportedOperationException) {
        // An UnsupportedOperationException from the generator counts as a cancelled export, so it
        // gets Info level rather than Danger.
        setToast(ToastLevel.Info)
        snackbar.showSnackbar("Export dibatalkan.")
    } catch (e: Exception) {
        setToast(ToastLevel.Danger)
        snackbar.showSnackbar("Gagal: ${e.message}")
    }
}
