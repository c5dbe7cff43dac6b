package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.global.ToastLevel

/**
 * Flips isParsing around a file pick and parse, then shows a preview; a cancelled chooser (null
 * path) leaves summary and preview untouched.
 */
suspend fun importSummaryFromFile(
    snackbarHostState: SnackbarHostState,
    isParsing: MutableState<Boolean>,
    importSummary: MutableState<ImportSummary?>,
    showPreview: MutableState<Boolean>,
    toastLevel: MutableState<ToastLevel>
) {
    isParsing.value = true
    try {
        // The modal chooser is opened off the UI dispatcher: its modal loop inside a UI coroutine
        // task breaks the coroutine machinery (customer and supplier do the same).
        val filePath = withContext(Dispatchers.IO) { importFileChooser() }
        if (filePath != null) {
            // Parsing runs on the IO dispatcher so the caller's coroutine stays free while the
            // workbook is read.
            val summary = withContext(Dispatchers.IO) {
                ImportParser.parseBarangExcel(filePath, ImportOptions())
            }
            importSummary.value = summary
            showPreview.value = true
        }
    } catch (ex: Exception) {
        toastLevel.value = ToastLevel.Danger
        // showSnackbar suspends until the snackbar closes, so isParsing stays true until then.
        snackbarHostState.showSnackbar("Gagal parse: ${ex.message}")
    }
    // Outside the try, so a cancellation exception would skip this reset.
    isParsing.value = false
}
