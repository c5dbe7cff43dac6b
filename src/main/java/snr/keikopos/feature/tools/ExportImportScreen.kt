/*
 * Offers Excel template downloads and file imports for master data, and switches the whole screen
 * to a preview while an item import waits for confirmation. The state is kept in a few remembered
 * MutableState objects that are passed by reference into the export and import functions, which
 * write the toast level, the parsing flag and, for items, the parsed summary. The preview is shown
 * only while showPreview is true and a summary exists; its onImport hands the chosen summary and
 * options to runImportWithFeedback, and dismissing it clears both values. The snackbar host sits
 * outside that switch, so messages appear over the form and over the preview alike.
 */
package snr.keikopos.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material.icons.filled.FileUpload
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.launch
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.ToastLevel

/**
 * Export / Import: simpan template Excel barang, customer dan supplier, lalu import file yang
 * sudah diisi. Import barang lewat pratinjau ([ImportPreviewContent]); customer dan supplier
 * langsung disimpan dan jumlahnya dilaporkan.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ExportImportScreen(onBack: () -> Unit) {
    // Every export and import is launched here, so a running one is cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }
    // Read by the snackbar host when each message appears, so writers set it before showing a
    // snackbar.
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }
    // Shared by the three imports: the item import button shows a loading state while it is true,
    // and the customer and supplier buttons are disabled.
    val isParsing = remember { mutableStateOf(false) }
    val importSummary = remember { mutableStateOf<ImportSummary?>(null) }
    // The preview opens only when this flag is true and importSummary is not null.
    val showPreview = remember { mutableStateOf(false) }
    // Export functions only need to set the level, so they get this setter instead of the state
    // object.
    val setToast: (ToastLevel) -> Unit = { toastLevel.value = it }

    Box(Modifier.fillMaxSize()) {
        val summary = importSummary.value
        // The summary is read into a local so the null check smart-casts it for
        // ImportPreviewContent.
        if (showPreview.value && summary != null) {
            Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
                ImportPreviewContent(
                    summary = summary,
                    onImport = { s, o -> scope.launch { runImportWithFeedback(snackbar, s, o, toastLevel, showPreview, importSummary) } },
                    onDismiss = {
                        showPreview.value = false
                        importSummary.value = null
                    },
                )
            }
        } else {
            Column(Modifier.fillMaxSize()) {
                CommonTopAppBar(title = "Export / Import", subtitle = "Template Excel dan import data master", onBack = onBack)
                Column(
                    Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(CommonUiDimens.spacingMd),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                ) {
                    Text("Template Excel", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    // FlowRow wraps the buttons onto new lines when the width is too small for one
                    // row.
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                        CustomOutlinedButton("Template Barang", onClick = { scope.launch { exportBarangTemplate(setToast, snackbar) } }, icon = Icons.Default.FileDownload)
                        CustomOutlinedButton("Template Customer", onClick = { scope.launch { exportCustomerTemplate(setToast, snackbar) } }, icon = Icons.Default.FileDownload)
                        CustomOutlinedButton("Template Supplier", onClick = { scope.launch { exportSupplierTemplate(setToast, snackbar) } }, icon = Icons.Default.FileDownload)
                    }
                    Text("Import Data", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    FlowRow(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                        // Receives the summary and preview states, so a successful parse can open
                        // the preview.
                        CustomButton(
                            "Import Barang",
                            onClick = { scope.launch { importSummaryFromFile(snackbar, isParsing, importSummary, showPreview, toastLevel) } },
                            icon = Icons.Default.FileUpload,
                            isLoading = isParsing.value,
                            fillMaxWidth = false,
                        )
                        // Only the parsing flag and the toast level are passed; the customer
                        // import has no preview step.
                        CustomButton(
                            "Import Customer",
                            onClick = { scope.launch { importCustomerFromFile(snackbar, isParsing, toastLevel) } },
                            icon = Icons.Default.FileUpload,
                            enabled = !isParsing.value,
                            fillMaxWidth = false,
                        )
                        // Disabled under the same parsing flag as the customer import.
                        CustomButton(
                            "Import Supplier",
                            onClick = { scope.launch { importSupplierFromFile(snackbar, isParsing, toastLevel) } },
                            icon = Icons.Default.FileUpload,
                            enabled = !isParsing.value,
                            fillMaxWidth = false,
                        )
                    }
                }
            }
        }
        // Placed after the content in the Box, so it draws on top of the form and of the preview.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd)) { CustomToastSnackbar(it, toastLevel.value) }
    }
}
