package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.global.ToastLevel

suspend fun exportBarangTemplate(
    setToast: (ToastLevel) -> Unit,
    snackbar: SnackbarHostState
) {
    // A cancelled export throws UnsupportedOperationException; it is caught first and shown as
    // info, not failure.
    try {
        // The modal chooser is opened off the UI dispatcher: its modal loop inside a UI coroutine
        // task breaks the coroutine machinery (customer and supplier do the same).
        val path = withContext(Dispatchers.IO) { generateBarangTemplate() }
        setToast(ToastLevel.Success)
        // This suspends until dismissed, so the caller stays busy while the message shows.
        snackbar.showSnackbar("Template disimpan ke: $path")
    } catch (e: UnsupportedOperationException) {
        setToast(ToastLevel.Info)
        snackbar.showSnackbar("Export dibatalkan.")
    } catch (e: Exception) {
        setToast(ToastLevel.Danger)
        snackbar.showSnackbar("Gagal: ${e.message}")
    }
}
