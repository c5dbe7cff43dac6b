package snr.keikopos.feature.tools

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.theme.isianTegas
import snr.keikopos.ui2.theme.rememberErpColors

// Card content and dialog fields are drawn by:
// @Composable private fun editRowDialogContent(kodeState: MutableState<String>, namaState: MutableState<String>, jenisState: MutableState<String>, satuanState: MutableState<String>, hppState: MutableState<String>, hargaState: MutableState<String>, stokState: MutableState<String>)
// @Composable private fun groupCardContent(group: ImportGroup, onEditRow: (ImportRow) -> Unit, onToggleMerge: (ImportGroup) -> Unit, onDeleteRow: (ImportRow) -> Unit, generatedKode: String, onVarianNameChange: (ImportGroup, String) -> Unit)
@Composable
fun GroupCard(
    group: ImportGroup,
    onToggleMerge: (ImportGroup) -> Unit,
    onDeleteRow: (ImportRow) -> Unit,
    onEditRow: (ImportRow) -> Unit,
    onVarianNameChange: (ImportGroup, String) -> Unit,
    generatedKode: String = ""
) {
    val erp = rememberErpColors()
    // A merged group gets a faint primary-coloured border, other groups a faint outline border.
    val borderColor = if (group.isMerged) MaterialTheme.colorScheme.primary.copy(alpha = 0.3f)
                      else MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)

    androidx.compose.material3.Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(CommonUiDimens.cornerMd),
        color = if (CommonUiDimens.isDesktopLayoutActive) erp.bgElevated
                else isianTegas(MaterialTheme.colorScheme.surfaceVariant),
        border = BorderStroke(1.dp, borderColor)
    ) {
        groupCardContent(group, onEditRow, onToggleMerge, onDeleteRow, generatedKode, onVarianNameChange)
    }
}

// ─────────────────────────────────────────────────────────────
// EDIT ROW DIALOG
// ─────────────────────────────────────────────────────────────

@Composable
private fun EditRowDialog(
    row: ImportRow,
    onDismiss: () -> Unit,
    onSave: (ImportRow) -> Unit
) {
    // State is seeded from row only on first composition; a different row passed to the same
    // dialog instance keeps the old field values.
    val kodeState = remember { mutableStateOf(row.kode) }
    val namaState = remember { mutableStateOf(row.nama) }
    val jenisState = remember { mutableStateOf(row.jenis) }
    val satuanState = remember { mutableStateOf(row.satuan) }
    // Zero or negative amounts open as an empty field rather than "0.0", and blank or unparsable
    // text saves back as 0.0.
    val hppState = remember { mutableStateOf(if (row.hpp > 0) row.hpp.toString() else "") }
    val hargaState = remember { mutableStateOf(if (row.harga > 0) row.harga.toString() else "") }
    val stokState = remember { mutableStateOf(if (row.stok > 0) row.stok.toString() else "") }

    // Confirm copies the row, so fields not edited here keep their values, and onSave receives a
    // new instance.
    CustomDialog(
        title = "Edit Baris",
        onConfirm = {
            onSave(row.copy(
                kode = kodeState.value,
                nama = namaState.value,
                jenis = jenisState.value,
                satuan = satuanState.value,
                hpp = hppState.value.toDoubleOrNull() ?: 0.0,
                harga = hargaState.value.toDoubleOrNull() ?: 0.0,
                stok = stokState.value.toDoubleOrNull() ?: 0.0
            ))
        },
        onDismiss = onDismiss,
        confirmText = "SIMPAN",
        dismissText = "BATAL",
        buttonCount = 2,
        type = DialogType.INFO
    ) {
        editRowDialogContent(kodeState, namaState, jenisState, satuanState, hppState, hargaState, stokState)
    }
}

private fun formatThousandSeparator(num: Double): String {
    // Groups digits with the default locale's separator and rounds away decimals, e.g. 1234567.8
    // gives "1,234,568" in an English locale.
    return String.format("%,.0f", num)
}
