package snr.sollero.feature.tools

import androidx.compose.runtime.Composable

/**
 * Same name as the import_data dialog, so callers in this package resolve here; the body must keep
 * the fully qualified call.
 */
@Composable
fun ExcelImportDialog(onDismiss: () -> Unit) {
    // Delegates to the dialog implemented in the import_data package
    snr.sollero.import_data.ExcelImportDialog(onDismiss)
}
