/*
 * Exposes the tools import dialog by delegating straight to ImportSalesoftDialog, passing the
 * dismiss callback through unchanged.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.Composable
import snr.keikopos.import_data.ImportSalesoftDialog

/** Meneruskan ke dialog impor Salesoft. */
@Composable
fun ImportDataDialog(onDismiss: () -> Unit) {
    ImportSalesoftDialog(onDismiss = onDismiss)
}
