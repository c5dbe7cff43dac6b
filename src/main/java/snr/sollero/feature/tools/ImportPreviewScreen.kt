/*
 * Shows the preview step of a data import and lets the user correct rows before committing.
 * GroupCardContent draws one ImportGroup and reports edits, merge toggles, deletions and
 * variant-name changes through callbacks. EditRowDialog lets the user change one ImportRow and
 * returns an edited copy. updateImportRow writes that copy back into the group list in place of
 * the matching row. ImportActionButtons builds the final ImportSummary when IMPORT ALL is pressed,
 * and the optionIcon functions draw a check or a cross for one flag of ImportOptions.
 */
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
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.mutableStateOf
import snr.sollero.global.CustomInput
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Link
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import snr.sollero.global.BadgeBox
import snr.sollero.global.CustomIconButton
import snr.sollero.theme.NeonAqua
import snr.sollero.theme.garisLembut
import snr.sollero.theme.isianTegas

/**
 * The groups, jenis items and options are fetched through the importPreviewContentLambda helpers
 * inside the click handler, from the holders passed in, rather than being taken as plain values at
 * composition.
 */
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
        // remember keeps the same click lambda across recompositions and rebuilds it only when
        // currentSummary, supplierItems, customerTypeItems or onImport change.
        CustomButton(
            text = "IMPORT ALL",
            onClick = remember(currentSummary, supplierItems, customerTypeItems, onImport) {
                {
                    // Only groups, jenisItems, supplierItems and customerTypeItems are replaced;
                    // copy carries every other field of currentSummary over unchanged.
                    val finalSummary = currentSummary.copy(
                        groups = importPreviewContentLambda5(groupsDelegate),
                        jenisItems = importPreviewContentLambda14(jenisItemsDelegate),
                        supplierItems = supplierItems,
                        customerTypeItems = customerTypeItems
                    )
                    // Options go to onImport as a separate argument, not inside the summary.
                    onImport(finalSummary, importPreviewContentLambda2(optionsDelegate))
                }
            },
            modifier = Modifier.weight(1f),
            contentDescription = "Import semua data"
        )
        
        // Cancel calls onDismiss directly and touches no holder; it has no weight, so it takes
        // only its content width and Import fills the rest of the row.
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
    // toMutableList builds a new list, so the holder receives a fresh list object when it is
    // written back.
    val next = importPreviewContentLambda5(groupsDelegate).toMutableList()
    // Groups are searched in list order and the loop stops at the first match, so if an equal row
    // appears in several groups only the first is changed. Matching uses equals, not identity.
    for (i in next.indices) {
        val group = next[i]
        // Within a group the parent item is checked before the variants.
        if (group.barangInduk == row) {
            next[i] = group.copy(barangInduk = updated)
            break
        }
        // indexOf returns -1 when the row is not among the variants, and picks the first equal
        // variant if there are duplicates.
        val variantIndex = group.varian.indexOf(row)
        if (variantIndex >= 0) {
            val nextVariants = group.varian.toMutableList()
            nextVariants[variantIndex] = updated
            next[i] = group.copy(varian = nextVariants)
            break
        }
    }
    // The list is written back and the editor closed even when no row matched; in that case next
    // holds the same groups as before.
    importPreviewContentLambda6(groupsDelegate, next)
    importPreviewContentLambda9(editingRowDelegate, null)
}

/**
 * The icon has a null content description, so accessibility services skip it; the four optionIcon
 * functions differ only in which ImportOptions flag they test.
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

// This file is an excerpt of the top-level functions of ImportPreviewScreen.kt.
// It holds the text-field change handlers used by the edit-row dialog, which
// forward each new value into its matching state holder. The members listed
// below are declared in the other parts of the file.
//
// private fun setKode(kodeDelegate: MutableState<String>, s: String)
// private fun setNama(namaDelegate: MutableState<String>, s: String)
// private fun setJenis(jenisDelegate: MutableState<String>, s: String)
// private fun setSatuan(satuanDelegate: MutableState<String>, s: String)
// private fun setHpp(hppDelegate: MutableState<String>, s: String)
// private fun setHarga(hargaDelegate: MutableState<String>, s: String)
// private fun setStok(stokDelegate: MutableState<String>, s: String)

// Kode and nama fields placed together in one group of the dialog
private fun onKodeChangeInGroup(kodeDelegate: MutableState<String>, it: String) {
    // Each handler passes the text on unmodified, with no trimming or filtering.
    setKode(kodeDelegate, it)
}

private fun onNamaChangeInGroup(namaDelegate: MutableState<String>, it: String) {
    setNama(namaDelegate, it)
}

// Kode and nama fields placed on their own
private fun onKodeChange(kodeDelegate: MutableState<String>, it: String) {
    setKode(kodeDelegate, it)
}

private fun onNamaChange(namaDelegate: MutableState<String>, it: String) {
    setNama(namaDelegate, it)
}

private fun onJenisChange(jenisDelegate: MutableState<String>, it: String) {
    setJenis(jenisDelegate, it)
}

private fun onSatuanChange(satuanDelegate: MutableState<String>, it: String) {
    setSatuan(satuanDelegate, it)
}

private fun onHppChange(hppDelegate: MutableState<String>, it: String) {
    setHpp(hppDelegate, it)
}

private fun onHargaChange(hargaDelegate: MutableState<String>, it: String) {
    setHarga(hargaDelegate, it)
}

private fun onStokChange(stokDelegate: MutableState<String>, it: String) {
    setStok(stokDelegate, it)
}

@Composable
private fun EditRowDialog(
    row: ImportRow,
    onDismiss: () -> Unit,
    onSave: (ImportRow) -> Unit
) {
    // Field state is remembered without a key, so it is seeded from row only when the dialog first
    // enters composition; to show another row, the dialog has to leave composition and come back.
    val kodeBarang = remember { mutableStateOf(row.kodeBarang) }
    val namaBarang = remember { mutableStateOf(row.namaBarang) }
    val jenis = remember { mutableStateOf(row.jenis) }
    val satuan = remember { mutableStateOf(row.satuan) }
    // A value of zero or below opens as an empty field showing the placeholder, and since an empty
    // field saves as 0.0, an untouched hpp of -5.0 comes back as 0.0. A positive Double shows in
    // its toString form, so 1500.0 appears as "1500.0".
    val hpp = remember { mutableStateOf(if (row.hpp > 0) row.hpp.toString() else "") }
    val hargaJual = remember { mutableStateOf(if (row.hargaJual > 0) row.hargaJual.toString() else "") }
    val stok = remember { mutableStateOf(if (row.stok > 0) row.stok.toString() else "") }
    // Wide desktop layouts get a dialog at 85% of the available width, all others full width; the
    // same test is evaluated again below to place kode and nama side by side.
    val horizontalActions = CommonUiDimens.isDesktopLayoutActive() && CommonUiDimens.isWideScreen()

    // Simpan hands onSave a copy of row with the four text fields trimmed and hpp, hargaJual and
    // stok parsed as Double. The dialog does not dismiss itself, so closing after a save is left
    // to onSave.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Edit Baris") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(CommonUiDimens.fieldVerticalSpacing)
            ) {
                // KODE + NAMA
                if (CommonUiDimens.isDesktopLayoutActive() && CommonUiDimens.isWideScreen()) {
                    // Side by side, nama gets twice the width of kode through the 1:2 weights.
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                    ) {
                        CustomInput(
                            value = kodeBarang.value,
                            onValueChange = { kodeBarang.value = it },
                            modifier = Modifier.weight(1f),
                            label = "Kode",
                            placeholder = "Kode barang"
                        )
                        CustomInput(
                            value = namaBarang.value,
                            onValueChange = { namaBarang.value = it },
                            modifier = Modifier.weight(2f),
                            label = "Nama",
                            placeholder = "Nama barang"
                        )
                    }
                } else {
                    // On narrow or non-desktop layouts the two fields stack at their default
                    // width.
                    CustomInput(
                        value = kodeBarang.value,
                        onValueChange = { kodeBarang.value = it },
                        label = "Kode",
                        placeholder = "Kode barang"
                    )
                    CustomInput(
                        value = namaBarang.value,
                        onValueChange = { namaBarang.value = it },
                        label = "Nama",
                        placeholder = "Nama barang"
                    )
                }

                // JENIS + SATUAN
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
                ) {
                    // Jenis and satuan always share one row in equal halves, whatever the layout.
                    CustomInput(
                        value = jenis.value,
                        onValueChange = { jenis.value = it },
                        modifier = Modifier.weight(1f),
                        label = "Jenis",
                        placeholder = "Jenis barang"
                    )
                    CustomInput(
                        value = satuan.value,
                        onValueChange = { satuan.value = it },
                        modifier = Modifier.weight(1f),
                        label = "Satuan",
                        placeholder = "Satuan barang"
                    )
                }

                // HPP + HARGA
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
                ) {
                    // Keystrokes keep only digits and '.', so '-' and spaces are dropped as typed. An
                    // empty or unparsable field is saved as 0.0.
                    CustomInput(
                        value = hpp.value,
                        onValueChange = { hpp.value = (it.filter { c -> c.isDigit() || c == '.' }.ifEmpty { "" }) },
                        modifier = Modifier.weight(1f),
                        label = "HPP",
                        placeholder = "Harga pokok produksi"
                    )
                    CustomInput(
                        value = hargaJual.value,
                        onValueChange = { hargaJual.value = (it.filter { c -> c.isDigit() || c == '.' }.ifEmpty { "" }) },
                        modifier = Modifier.weight(1f),
                        label = "Harga",
                        placeholder = "Harga jual barang"
                    )
                }

                // STOK
                CustomInput(
                    value = stok.value,
                    onValueChange = { stok.value = (it.filter { c -> c.isDigit() || c == '.' }.ifEmpty { "" }) },
                    label = "Stok",
                    placeholder = "Jumlah stok barang"
                )
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    onSave(
                        row.copy(
                            kodeBarang = kodeBarang.value.trim(),
                            namaBarang = namaBarang.value.trim(),
                            jenis = jenis.value.trim(),
                            satuan = satuan.value.trim(),
                            hpp = hpp.value.toDoubleOrNull() ?: 0.0,
                            hargaJual = hargaJual.value.toDoubleOrNull() ?: 0.0,
                            stok = stok.value.toDoubleOrNull() ?: 0.0
                        )
                    )
                }
            ) { Text("Simpan") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Batal") }
        },
        modifier = Modifier.then(
            if (horizontalActions) Modifier.fillMaxWidth(0.85f)
            else Modifier.fillMaxWidth()
        )
    )
}

// Body of a group card: header row with badges and actions, detail badges,
// and the variant name input and variant list when the group is merged.
@Composable
private fun GroupCardContent(
    group: ImportGroup, onEditRow: (ImportRow) -> Unit, onToggleMerge: (ImportGroup) -> Unit,
    onDeleteRow: (ImportRow) -> Unit, generatedKode: String,
    onVarianNameChange: (ImportGroup, String) -> Unit
) {
    // The card holds no state of its own: everything shown comes from group and generatedKode, and
    // every action goes out through a callback with the row or group it concerns.
    Column(
        modifier = Modifier.padding(10.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Group ${group.id}",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.outline
                )
                // Falls back to nama when namaInduk is blank; for example, namaInduk "" with nama
                // "Kaos" shows "Kaos".
                val namaInduk = group.barangInduk.namaInduk.ifBlank { group.barangInduk.nama }
                Text(
                    namaInduk,
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.SemiBold
                )
                // A non-null existingKode shows an ADA badge with that code, and null shows BARU.
                if (group.barangInduk.existingKode != null) {
                    BadgeBox(
                        "ADA: ${group.barangInduk.existingKode}",
                        color = MaterialTheme.colorScheme.secondary,
                        fontSize = 9.sp
                    )
                } else {
                    BadgeBox(
                        "BARU",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 9.sp
                    )
                }
                if (group.barangInduk.jenis.isNotBlank()) {
                    BadgeBox(
                        group.barangInduk.jenis,
                        color = MaterialTheme.colorScheme.outline,
                        fontSize = 9.sp
                    )
                }
            }
            // Edit and Hapus in the header act on barangInduk, the group's parent item, never on a
            // variant.
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                CustomIconButton(imageVector = Icons.Default.Edit, onClick = { onEditRow(group.barangInduk) }, contentDescription = "Edit", tint = MaterialTheme.colorScheme.primary, size = 38.dp, padding = 4.dp, text = "Edit")
                // The merge toggle appears only when the group has variants. A merged group shows
                // LinkOff, the label Pisahkan and the error tint; an unmerged one shows Link,
                // Gabung and the primary tint. The callback gets the whole group, and the card
                // does not flip isMerged itself.
                if (group.varian.isNotEmpty()) {
                    val icon = if (group.isMerged) {
                        Icons.Default.LinkOff
                    } else {
                        Icons.Default.Link
                    }
                    CustomIconButton(imageVector = icon, onClick = { onToggleMerge(group) }, contentDescription = if (group.isMerged) "Pisahkan" else "Gabung", tint = if (group.isMerged) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary, size = 38.dp, padding = 4.dp, text = if (group.isMerged) "Pisahkan" else "Gabung")
                }
                CustomIconButton(imageVector = Icons.Default.Delete, onClick = { onDeleteRow(group.barangInduk) }, contentDescription = "Hapus", tint = MaterialTheme.colorScheme.error, size = 38.dp, padding = 4.dp, text = "Hapus")
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            // toLong drops the fraction of stok, so 12.7 with satuan pcs shows "12 pcs". This
            // badge always appears, even at zero stock.
            BadgeBox(
                "${group.barangInduk.stok.toLong()} ${group.barangInduk.satuan}",
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                fontSize = 10.sp
            )
            // The HPP and price badges are hidden when the value is zero or negative; shown values
            // go through formatThousandSeparator.
            if (group.barangInduk.hpp > 0) {
                BadgeBox(
                    "HPP: ${formatThousandSeparator(group.barangInduk.hpp)}",
                    color = MaterialTheme.colorScheme.outline,
                    fontSize = 10.sp
                )
            }
            if (group.barangInduk.harga > 0) {
                BadgeBox(
                    "Hrg: ${formatThousandSeparator(group.barangInduk.harga)}",
                    color = MaterialTheme.colorScheme.tertiary,
                    fontSize = 10.sp
                )
            }
            // The supplier badge needs a supplier that is both non-null and non-blank.
            if (!group.barangInduk.supplier.isNullOrBlank()) {
                BadgeBox(
                    "Sup: ${group.barangInduk.supplier}",
                    color = NeonAqua,
                    fontSize = 10.sp
                )
            }
            // generatedKode comes from the caller, and a blank string hides the badge.
            if (generatedKode.isNotBlank()) {
                BadgeBox(
                    "Kode: $generatedKode",
                    color = MaterialTheme.colorScheme.primary.isianTegas(),
                    fontWeight = FontWeight.Bold,
                    fontSize = 9.sp
                )
            }
        }
        // The variant name input appears only for a merged group with variants. It displays
        // group.varianName, and each change is passed together with the group to
        // onVarianNameChange.
        if (group.varian.isNotEmpty() && group.isMerged) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Nama Varian:", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurface)
                Box(modifier = Modifier.width(120.dp)) {
                    CustomInput(
                        value = group.varianName,
                        onValueChange = { onVarianNameChange(group, it) },
                        placeholder = "",
                        fontSize = 12,
                        singleLine = true
                    )
                }
            }
        }
        // The same condition gates the variant list, so an unmerged group shows none of its
        // variants here.
        if (group.varian.isNotEmpty() && group.isMerged) {
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 6.dp), color = MaterialTheme.colorScheme.outline.garisLembut()
            )
            Text(
                "${group.varian.size} varian:",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.outline
            )
            group.varian.forEach { v ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 8.dp, top = 2.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Row(
                        modifier = Modifier.weight(1f),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each variant is labelled by tipe, or by nama when tipe is blank; weight
                        // 1f lets the label take the space left beside the stock badge.
                        Text(
                            "• ${v.tipe.ifBlank { v.nama }}",
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.weight(1f)
                        )
                        // Variant stock is truncated by toLong in the same way as the parent's.
                        BadgeBox(
                            "${v.stok.toLong()} ${v.satuan}",
                            color = MaterialTheme.colorScheme.primary,
                            fontSize = 9.sp
                        )
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Top) {
                        // Variant actions pass the variant row itself, so edits and deletions
                        // reach that variant. They use 20 dp buttons and a Close icon for delete,
                        // against 38 dp and Delete in the header.
                        CustomIconButton(imageVector = Icons.Default.Edit, onClick = { onEditRow(v) }, contentDescription = "Edit", tint = MaterialTheme.colorScheme.primary, size = 20.dp, padding = 3.dp, text = "Edit")
                        CustomIconButton(imageVector = Icons.Default.Close, onClick = { onDeleteRow(v) }, contentDescription = "Hapus", tint = MaterialTheme.colorScheme.error, size = 20.dp, padding = 3.dp, text = "Hapus")
                    }
                }
            }
        }
    }
}
