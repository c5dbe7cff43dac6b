package snr.sollero.feature.tools

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.sollero.global.ToastLevel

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
    isParsing.setValue(true)
    try {
        val filePath = importFileChooser()
        if (filePath != null) {
            // Parsing runs on the IO dispatcher so the caller's coroutine stays free while the
            // workbook is read.
            val summary = withContext(Dispatchers.IO) {
                ImportParser.parseBarangExcel(filePath, ImportOptions())
            }
            importSummary.setValue(summary)
            showPreview.setValue(true)
        }
    } catch (ex: Exception) {
        toastLevel.setValue(ToastLevel.Danger)
        // showSnackbar suspends until the snackbar closes, so isParsing stays true until then.
        snackbarHostState.showSnackbar("Gagal parse: ${ex.message}")
    }
    // Outside the try, so a cancellation exception would skip this reset.
    isParsing.setValue(false)
}
