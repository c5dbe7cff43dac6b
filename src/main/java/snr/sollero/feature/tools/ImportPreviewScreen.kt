package snr.sollero.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.CustomButton
import snr.sollero.global.CustomOutlinedButton

@Composable
private fun ImportActionButtons(
    currentSummary: ImportSummary,
    supplierItems: List<SupplierPreviewItem>,
    customerTypeItems: List<CustomerTypePreviewItem>,
    onImport: (ImportSummary, ImportOptions) -> Unit,
    onDismiss: () -> Unit,
    groupsDelegate: MutableState<List<ImportGroup>>,
    jenisItemsDelegate: MutableState<List<JenisPreviewItem>>,
    optionsDelegate: MutableState<ImportOptions>
) {
    Row(
        modifier = Modifier.padding(12.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only the import button takes weight(1f), so it fills the width the cancel button leaves.
        CustomButton(
            text = "IMPORT ALL",
            onClick = remember(currentSummary, supplierItems, customerTypeItems, onImport) {
                {
                    // Edited groups and jenis items replace the ones in currentSummary; supplier
                    // and customer-type lists are taken as passed in.
                    val finalSummary = currentSummary.copy(
                        groups = importPreviewContentLambda5(groupsDelegate),
                        jenisItems = importPreviewContentLambda14(jenisItemsDelegate),
                        supplierItems = supplierItems,
                        customerTypeItems = customerTypeItems
                    )
                    onImport(finalSummary, importPreviewContentLambda2(optionsDelegate))
                }
            },
            modifier = Modifier.weight(1f),
            contentDescription = "Import semua data"
        )
        
        CustomOutlinedButton(
            text = "BATAL",
            onClick = onDismiss,
            contentDescription = "Batalkan import"
        )
    }
}

// Replaces the row, whether it is a group's parent item or one of its variants, then closes the editor.
private fun updateImportRow(
    groupsDelegate: MutableState<List<ImportGroup>>,
    row: ImportRow,
    editingRowDelegate: MutableState<ImportRow?>,
    updated: ImportRow
) {
    val next = importPreviewContentLambda5(groupsDelegate).toMutableList()
    // Each group's parent is checked before its variants, and the loop stops at the first match.
    // Rows are compared with ==, so among equal rows only the first is replaced.
    for (i in next.indices) {
        val group = next[i]
        if (group.barangInduk == row) {
            next[i] = group.copy(barangInduk = updated)
            break
        }
        val variantIndex = group.varian.indexOf(row)
        if (variantIndex >= 0) {
            val nextVariants = group.varian.toMutableList()
            nextVariants[variantIndex] = updated
            next[i] = group.copy(varian = nextVariants)
            break
        }
    }
    // Even with no match, the list is written back unchanged and the editor still closes.
    importPreviewContentLambda6(groupsDelegate, next)
    importPreviewContentLambda9(editingRowDelegate, null)
}

/**
 * A check means the option is on and a cross means it is off. With no content description, the
 * icon is skipped by accessibility services.
 */
@Composable
private fun optionIconAutoKode(options: ImportOptions) {
    Icon(
        if (options.autoKode) Icons.Default.Check else Icons.Default.Close,
        null,
        Modifier.size(16.dp)
    )
}

@Composable
private fun optionIconAutoTambahJenis(options: ImportOptions) {
    Icon(
        if (options.autoTambahJenis) Icons.Default.Check else Icons.Default.Close,
        null,
        Modifier.size(16.dp)
    )
}

@Composable
private fun optionIconAutoGabungVarian(options: ImportOptions) {
    Icon(
        if (options.autoGabungVarian) Icons.Default.Check else Icons.Default.Close,
        null,
        Modifier.size(16.dp)
    )
}

@Composable
private fun optionIconAutoTambahSupplier(options: ImportOptions) {
    Icon(
        if (options.autoTambahSupplier) Icons.Default.Check else Icons.Default.Close,
        null,
        Modifier.size(16.dp)
    )
}
