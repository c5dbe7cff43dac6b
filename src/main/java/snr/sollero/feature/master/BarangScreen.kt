/*
 * Builds parts of an item (barang) master form: three read-only dropdowns for drug category,
 * dosage form and packaging, text handlers for the other pharmacy fields, and a block of action
 * buttons. Each dropdown takes parallel option and label lists, a state holding the chosen value
 * and a state holding whether its menu is open. The shown label is found by matching the stored
 * value against the options, and a menu click writes the value and then closes the menu. All state
 * belongs to the caller and is only read and written here. The action buttons are packed into rows
 * by estimated width, and each one sets a caller-owned flag to true.
 */
package snr.sollero.feature.master

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import snr.sollero.global.CustomInput
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Label
import androidx.compose.material.icons.filled.QrCode
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import snr.sollero.global.CustomOutlinedButton
import snr.sollero.theme.KeikoTheme

/** Isi ExposedDropdownMenuBox untuk pilihan kategori obat (farmasi_kategori). */
@Composable
private fun ExposedDropdownMenuBoxScope.kategoriDropdownField(
    kategoriOptions: List<String>,
    kategoriLabels: List<String>,
    farmasiKategori: MutableState<String>,
    kategoriExpanded: MutableState<Boolean>,
) {
    // Label yang tampil mengikuti nilai terpilih; kosong bila belum ada yang cocok.
    val selectedLabel = kategoriOptions.zip(kategoriLabels)
        .firstOrNull { it.first == readFarmasiKategori(farmasiKategori) }
        ?.second ?: "— Pilih —"
    // The field is read-only and anchored as PrimaryNotEditable, so taps open the menu through the
    // enclosing ExposedDropdownMenuBox instead of starting text entry.
    CustomInput(
        selectedLabel,
        { onKategoriValueChange(it) },
        "Kategori Obat",
        Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
        readOnly = true,
        trailingIcon = { kategoriTrailingIcon(kategoriExpanded) },
        helperText = "Kategori jenis obat",
    )
    // The menu reads the same expanded state as the trailing icon, so the arrow and the open menu
    // stay in step.
    ExposedDropdownMenu(
        expanded = isKategoriExpanded(kategoriExpanded),
        onDismissRequest = { setKategoriExpanded(kategoriExpanded, false) },
    ) {
        kategoriMenuContent(kategoriOptions, kategoriLabels, farmasiKategori, kategoriExpanded)
    }
}

/** Membalik status menu bentuk; nilai yang diminta tidak dipakai. */
private fun toggleBentukExpanded(bentukExpanded: MutableState<Boolean>, it: Boolean) {
    setBentukExpanded(bentukExpanded, !isBentukExpanded(bentukExpanded))
}

/**
 * Change handler for the read-only bentuk field; it does nothing, so the shown label changes only
 * through menu clicks.
 */
private fun onBentukValueChange(it: String) {}

@Composable
private fun bentukTrailingIcon(bentukExpanded: MutableState<Boolean>) {
    // The arrow direction follows the same state that opens the bentuk menu.
    ExposedDropdownMenuDefaults.TrailingIcon(isBentukExpanded(bentukExpanded))
}

@Composable
private fun bentukMenuItemText(label: String) {
    Text(label)
}

private fun selectBentuk(
    value: String,
    farmasiBentuk: MutableState<String>,
    bentukExpanded: MutableState<Boolean>,
) {
    // The value is stored before the menu closes, so the next composition shows the new label with
    // the menu already closed.
    setFarmasiBentuk(farmasiBentuk, value)
    setBentukExpanded(bentukExpanded, false)
}

/** Daftar pilihan bentuk sediaan; item pertama mengosongkan pilihan. */
@Composable
private fun ColumnScope.bentukMenuContent(
    bentukOptions: List<String>,
    bentukLabels: List<String>,
    farmasiBentuk: MutableState<String>,
    bentukExpanded: MutableState<Boolean>,
) {
    // The placeholder entry passes null to clear the selection and then closes the menu, just like
    // a normal pick.
    DropdownMenuItem(
        text = { Text("— Pilih —") },
        onClick = {
            setFarmasiBentuk(farmasiBentuk, null)
            setBentukExpanded(bentukExpanded, false)
        },
    )
    // zip stops at the shorter list, so an option without a matching label gets no menu item.
    bentukOptions.zip(bentukLabels).forEach { (value, label) ->
        DropdownMenuItem(
            text = { bentukMenuItemText(label) },
            onClick = { selectBentuk(value, farmasiBentuk, bentukExpanded) },
        )
    }
}

/** Isi ExposedDropdownMenuBox untuk pilihan bentuk sediaan (farmasi_bentuk). */
@Composable
private fun ExposedDropdownMenuBoxScope.bentukDropdownField(
    bentukOptions: List<String>,
    bentukLabels: List<String>,
    farmasiBentuk: MutableState<String>,
    bentukExpanded: MutableState<Boolean>,
) {
    // Label yang tampil mengikuti nilai terpilih; kosong bila belum ada yang cocok.
    val selectedLabel = bentukOptions.zip(bentukLabels)
        .firstOrNull { it.first == readFarmasiBentuk(farmasiBentuk) }
        ?.second ?: "— Pilih —"
    // Works the same way as the kategori field: it is read-only, and the menu opens through the
    // anchor, not through typing.
    CustomInput(
        selectedLabel,
        { onBentukValueChange(it) },
        "Bentuk Sediaan",
        Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
        readOnly = true,
        trailingIcon = { bentukTrailingIcon(bentukExpanded) },
        helperText = "Bentuk fisik sediaan obat",
    )
    ExposedDropdownMenu(
        expanded = isBentukExpanded(bentukExpanded),
        onDismissRequest = { setBentukExpanded(bentukExpanded, false) },
    ) {
        bentukMenuContent(bentukOptions, bentukLabels, farmasiBentuk, bentukExpanded)
    }
}

/**
 * Like the other text handlers below, this writes the raw text straight into the caller's state,
 * with no trimming or checking.
 */
private fun onFarmasiIndikasiChange(farmasiIndikasi: MutableState<String>, text: String) {
    farmasiIndikasi.value = text
}

private fun onFarmasiKomposisiChange(farmasiKomposisi: MutableState<String>, text: String) {
    farmasiKomposisi.value = text
}

private fun onFarmasiDosisChange(farmasiDosis: MutableState<String>, text: String) {
    farmasiDosis.value = text
}

private fun onFarmasiAturanPakaiChange(farmasiAturanPakai: MutableState<String>, text: String) {
    farmasiAturanPakai.value = text
}

// Toggles the kemasan menu; the requested state is ignored.
private fun onKemasanExpandedChange(kemasanExpanded: MutableState<Boolean>, expanded: Boolean) {
    kemasanExpanded.value = !isKemasanExpanded(kemasanExpanded)
}

// Read-only kemasan (packaging) field with a dropdown of the available options.
@Composable
private fun ExposedDropdownMenuBoxScope.KemasanDropdown(
    kemasanOptions: List<String>,
    kemasanLabels: List<String>,
    farmasiKemasan: MutableState<String?>,
    kemasanExpanded: MutableState<Boolean>,
) {
    // If no option equals the stored value, including when it is null, the placeholder "— Pilih —"
    // is shown. If options repeat, the first matching pair wins.
    val selectedKemasanDisplay =
        kemasanOptions.zip(kemasanLabels)
            .firstOrNull { (value, _) -> value == farmasiKemasanValue(farmasiKemasan) }
            ?.second ?: "— Pilih —"
    // onValueChange is empty because the field is read-only and the value only changes through the
    // menu below.
    CustomInput(
        value = selectedKemasanDisplay,
        onValueChange = {},
        label = "Kemasan",
        readOnly = true,
        modifier =
            Modifier
                .fillMaxWidth()
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable),
        trailingIconContent = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = isKemasanExpanded(kemasanExpanded))
        },
        helperText = "Jenis kemasan obat",
    )
    // Each item sets or clears the kemasan and then closes the menu. Unlike the other two fields,
    // this state is nullable, so a cleared choice is stored as null.
    ExposedDropdownMenu(
        expanded = isKemasanExpanded(kemasanExpanded),
        onDismissRequest = { setKemasanExpanded(kemasanExpanded, false) },
    ) {
        // Clears the selected kemasan.
        DropdownMenuItem(
            text = { Text("— Pilih —") },
            onClick = {
                setFarmasiKemasan(farmasiKemasan = farmasiKemasan, value = null)
                setKemasanExpanded(kemasanExpanded, false)
            },
        )
        // As with the other menus, zip drops any option that has no label at the same index.
        kemasanOptions.zip(kemasanLabels).forEach { (value, label) ->
            DropdownMenuItem(
                text = { Text(label) },
                onClick = {
                    setFarmasiKemasan(farmasiKemasan, value)
                    setKemasanExpanded(kemasanExpanded, false)
                },
            )
        }
    }
}

private fun onFarmasiNoRegBpomChange(farmasiNoRegBpom: MutableState<String>, text: String) {
    farmasiNoRegBpom.value = text
}

/**
 * HET is kept as the typed text; it is not parsed as a number here.
 */
private fun onFarmasiHetChange(farmasiHet: MutableState<String>, text: String) {
    farmasiHet.value = text
}

/**
 * Action buttons container dengan tooltip.
 * Menggunakan weight(1f) agar tombol selalu sama lebar.
 */
@Composable
private fun BoxWithConstraintsScope.BarangActionButtons(
    currentTipeUsaha: String,
    showVarian: MutableState<Boolean>,
    showUnit: MutableState<Boolean>,
    showMultiPrice: MutableState<Boolean>,
    showBarcodeDialog: MutableState<Boolean>
) {
    // Holds one button's display data, its precomputed width estimate and its click action, so the
    // row-packing pass and the drawing pass use the same list.
    data class Act(
        val label: String,
        val est: Dp,
        val icon: ImageVector,
        val color: Color,
        val tooltip: String,
        val onClick: () -> Unit
    )

    // The same gap is used between buttons in a row, between rows, and in the width sums below, so
    // the estimate matches the layout.
    val spacing = 8.dp

    // Rough width estimate of a button, used to decide how many buttons fit on one row
    fun estimateWidth(text: String): Dp {
        // The estimate is 56dp of fixed padding, icon and gap plus 8dp per character. For example,
        // "VARIAN" gives 56 + 48 = 104dp and "CETAK BARCODE" gives 56 + 104 = 160dp.
        val basePadding = 32.dp
        val iconSize = 18.dp
        val iconTextGap = 6.dp
        val charWidth = 8.dp

        val textWidth = charWidth * text.length

        return basePadding + iconSize + iconTextGap + textWidth
    }

    // Order matters because packing is greedy. When the business type is "F&B", only MULTI PRICE
    // and CETAK BARCODE are added. Those two are always present, so the list is never empty.
    val acts = buildList {
        if (currentTipeUsaha != "F&B") {
            add(
                Act(
                    label = "VARIAN",
                    est = estimateWidth("VARIAN"),
                    icon = Icons.Filled.SwapVert,
                    color = KeikoTheme.extraColors.iosGreen,
                    tooltip = "Kelola varian barang (ukuran, warna, dll)",
                    onClick = remember { { showVarian.value = true } }
                )
            )
            add(
                Act(
                    label = "UNIT",
                    est = estimateWidth("UNIT"),
                    icon = Icons.Filled.Straighten,
                    color = KeikoTheme.extraColors.iosTeal,
                    tooltip = "Kelola satuan dan konversi unit barang",
                    onClick = remember { { showUnit.value = true } }
                )
            )
        }
        add(
            Act(
                label = "MULTI PRICE",
                est = estimateWidth("MULTI PRICE"),
                icon = Icons.AutoMirrored.Filled.Label,
                color = KeikoTheme.extraColors.iosOrange,
                tooltip = "Atur harga multi-tier per customer type",
                onClick = remember { { showMultiPrice.value = true } }
            )
        )
        add(
            Act(
                label = "CETAK BARCODE",
                est = estimateWidth("CETAK BARCODE"),
                icon = Icons.Filled.QrCode,
                color = KeikoTheme.extraColors.iosGreen,
                tooltip = "Cetak label barcode untuk barang ini",
                onClick = remember { { showBarcodeDialog.value = true } }
            )
        )
    }

    // Worked example at maxWidth 360dp with all four buttons: VARIAN 104, UNIT +96 = 200, MULTI
    // PRICE +152 = 352 fits, CETAK BARCODE +168 = 520 does not, so the result is two rows of 3 and
    // 1.
    val rows = mutableListOf<List<Act>>()
    var currentRow = mutableListOf<Act>()
    var currentWidth = 0.dp

    for (a in acts) {
        // The first button in a row adds no gap; every later one adds its estimate plus one
        // spacing.
        val w = if (currentRow.isEmpty()) a.est else (a.est + spacing)

        // A row is closed only when it already holds a button. A button wider than maxWidth
        // therefore gets a row to itself instead of leaving an empty row behind.
        if (currentRow.isNotEmpty() && (currentWidth + w) > maxWidth) {
            rows.add(currentRow)
            currentRow = mutableListOf(a)
            // The new row starts at the button's estimate with no leading gap, matching how the
            // first item is counted above.
            currentWidth = a.est
        } else {
            currentRow.add(a)
            currentWidth += w
        }
    }

    // This flushes the last row, which the loop never adds itself. Since acts is never empty,
    // there is always at least one row.
    if (currentRow.isNotEmpty()) {
        rows.add(currentRow)
    }

    // Rows are stacked with the same spacing used in the width estimate.
    Column(verticalArrangement = Arrangement.spacedBy(spacing)) {
        for (rowActs in rows) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(spacing),
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) splits each row's width evenly among its buttons. The estimates only
                // decide how many buttons share a row, and a single button stretches across the
                // full width.
                for (a in rowActs) {
                    CustomOutlinedButton(
                        text = a.label,
                        onClick = a.onClick,
                        modifier = Modifier.weight(1f),
                        icon = a.icon,
                        iconTint = a.color,
                        tooltip = a.tooltip
                    )
                }
            }
        }
    }
}
