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
    CustomInput(
        selectedLabel,
        { onKategoriValueChange(it) },
        "Kategori Obat",
        Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
        readOnly = true,
        trailingIcon = { kategoriTrailingIcon(kategoriExpanded) },
        helperText = "Kategori jenis obat",
    )
    // Dismissing only closes the menu and keeps the current kategori.
    ExposedDropdownMenu(
        expanded = isKategoriExpanded(kategoriExpanded),
        onDismissRequest = { setKategoriExpanded(kategoriExpanded, false) },
    ) {
        kategoriMenuContent(kategoriOptions, kategoriLabels, farmasiKategori, kategoriExpanded)
    }
}

/** Membalik status menu bentuk; nilai yang diminta tidak dipakai. */
private fun toggleBentukExpanded(bentukExpanded: MutableState<Boolean>, it: Boolean) {
    // Flips from the current state, so a tap on the anchor always reverses whatever is shown, even
    // if the requested value disagrees.
    setBentukExpanded(bentukExpanded, !isBentukExpanded(bentukExpanded))
}

/**
 * The field is read-only, so text never changes by typing; only menu items change the value.
 */
private fun onBentukValueChange(it: String) {}

@Composable
private fun bentukTrailingIcon(bentukExpanded: MutableState<Boolean>) {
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
    // Store the value before closing, so the field shows the new label when the menu disappears.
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
    // The first item clears the choice by passing null, then closes the menu just like a normal
    // pick.
    DropdownMenuItem(
        text = { Text("— Pilih —") },
        onClick = {
            setFarmasiBentuk(farmasiBentuk, null)
            setBentukExpanded(bentukExpanded, false)
        },
    )
    // zip pairs each value with the label at the same index; if one list is longer, its extra
    // entries get no menu item.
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
    // PrimaryNotEditable with enabled true makes a tap on the read-only field open the menu.
    CustomInput(
        selectedLabel,
        { onBentukValueChange(it) },
        "Bentuk Sediaan",
        Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
        readOnly = true,
        trailingIcon = { bentukTrailingIcon(bentukExpanded) },
        helperText = "Bentuk fisik sediaan obat",
    )
    // Dismissing only closes the menu and keeps the current selection.
    ExposedDropdownMenu(
        expanded = isBentukExpanded(bentukExpanded),
        onDismissRequest = { setBentukExpanded(bentukExpanded, false) },
    ) {
        bentukMenuContent(bentukOptions, bentukLabels, farmasiBentuk, bentukExpanded)
    }
}
