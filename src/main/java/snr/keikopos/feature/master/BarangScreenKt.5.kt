package snr.keikopos.feature.master

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import snr.keikopos.global.CustomInput
import snr.keikopos.models.BarangModel

/**
 * Shows the Default label both when tipeProduk is null and when it matches none of tipeOptions.
 */
@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun ExposedDropdownMenuBoxScope.TipeProdukMenu(
    tipeOptions: List<String>,
    tipeLabels: List<String>,
    barang: MutableState<BarangModel>,
    tipeExpanded: MutableState<Boolean>,
    currentTipeUsaha: String?,
) {
    // Label of the currently selected product type, or the default entry when none matches
    val selectedLabel = tipeOptions.zip(tipeLabels)
        .firstOrNull { it.first == getBarang(barang).tipeProduk }
        ?.second ?: "\u2014 Default"
    // Read-only with a no-op onValueChange, so the text only changes through the menu items.
    CustomInput(
        value = selectedLabel,
        onValueChange = {},
        labelText = "Tipe Produk",
        modifier = Modifier.fillMaxWidth().menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
        readOnly = true,
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = isTipeExpanded(tipeExpanded)) },
        helperMessage = "Jenis kategori produk",
    )
    // Dismissing only closes the menu and leaves barang unchanged.
    ExposedDropdownMenu(
        expanded = isTipeExpanded(tipeExpanded),
        onDismissRequest = { setTipeExpanded(tipeExpanded, false) },
    ) {
        TipeProdukMenuItems(barang, tipeOptions, tipeLabels, tipeExpanded, currentTipeUsaha)
    }
}

@Composable
private fun ColumnScope.TipeProdukMenuItems(
    barang: MutableState<BarangModel>,
    tipeOptions: List<String>,
    tipeLabels: List<String>,
    tipeExpanded: MutableState<Boolean>,
    currentTipeUsaha: String?,
) {
    // Clearing tipeProduk to null makes the field fall back to the Default label.
    DropdownMenuItem(
        text = { Text("\u2014 Default") },
        onClick = {
            setBarang(barang, getBarang(barang).copy(tipeProduk = null))
            setTipeExpanded(tipeExpanded, false)
        },
    )
    // zip pairs options with labels by index and stops at the shorter list, so an option without a
    // label is never offered.
    for (pair in tipeOptions.zip(tipeLabels)) {
        val value = pair.first
        val label = pair.second
        DropdownMenuItem(
            text = { Text(text = label) },
            onClick = {
                // Finished goods in F&B also reset pakaiResep to 0
                val isBarangJadiFnb = currentTipeUsaha == "F&B" && value == "BARANG_JADI"
                setBarang(
                    barang,
                    if (isBarangJadiFnb) {
                        getBarang(barang).copy(tipeProduk = value, pakaiResep = 0)
                    } else {
                        getBarang(barang).copy(tipeProduk = value)
                    },
                )
                setTipeExpanded(tipeExpanded, false)
            },
        )
    }
}

private fun cropImageSelected(
    cropImagePath: MutableState<String>,
    showCropDialog: MutableState<Boolean>,
    path: String?,
) {
    // A null path changes nothing and the crop dialog stays closed.
    if (path != null) {
        // The path is stored before the dialog is shown.
        setCropImagePath(cropImagePath, path)
        setShowCropDialog(showCropDialog, true)
    }
}

/**
 * Flips whatever is currently stored, so two calls restore the original value.
 */
private fun toggleKategoriExpanded(kategoriExpanded: MutableState<Boolean>, it: Boolean) {
    setKategoriExpanded(kategoriExpanded, !isKategoriExpanded(kategoriExpanded))
}

private fun kategoriChanged(it: String) {
}

@Composable
@OptIn(ExperimentalMaterial3Api::class)
private fun kategoriTrailingIcon(kategoriExpanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = isKategoriExpanded(kategoriExpanded))
}

@Composable
private fun ColumnScope.KategoriMenuItems(
    kategoriOptions: List<String>,
    kategoriLabels: List<String>,
    farmasiKategori: MutableState<String?>,
    kategoriExpanded: MutableState<Boolean>,
) {
    // Choosing Produk Umum stores null rather than a kategori value.
    DropdownMenuItem(
        text = { Text("Produk Umum") },
        onClick = {
            setFarmasiKategori(farmasiKategori, null)
            setKategoriExpanded(kategoriExpanded, false)
        },
    )
    // As with the product type, unpaired kategori options are dropped by zip.
    for (pair in kategoriOptions.zip(kategoriLabels)) {
        val value = pair.first
        val label = pair.second
        DropdownMenuItem(
            text = { Text(text = label) },
            onClick = {
                setFarmasiKategori(farmasiKategori, value)
                setKategoriExpanded(kategoriExpanded, false)
            },
        )
    }
}
