package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.global.CustomInput
import snr.keikopos.global.toProperCase
import snr.keikopos.models.BarangModel
import snr.keikopos.models.LokasiModel

// This file shows part of the BarangScreenKt class: the lokasi dropdown and small
// form-field helpers of the barang form. Members it uses that other parts declare:
// private fun isLokasiExpanded(lokasiExpanded: MutableState<Boolean>): Boolean
// private fun setLokasiExpanded(lokasiExpanded: MutableState<Boolean>, value: Boolean)
// private fun isTipeExpanded(tipeExpanded: MutableState<Boolean>): Boolean
// private fun setTipeExpanded(tipeExpanded: MutableState<Boolean>, value: Boolean)
// private fun listLokasiOf(listLokasi: MutableState<List<LokasiModel>>): List<LokasiModel>
// fun barangOf(barang: MutableState<BarangModel>): BarangModel
// fun setBarang(barang: MutableState<BarangModel>, model: BarangModel)
// fun lokasiOf(lokasi: MutableState<String>): String
// private fun setStokAwal(stokAwal: MutableDoubleState, value: Double)
// private fun setStokAwalDiubah(stokAwalDiubah: MutableState<Boolean>, value: Boolean)
// private fun setBatchNoBatch(batchNoBatch: MutableState<String>, value: String)
// private fun setBatchTglExpired(batchTglExpired: MutableState<String>, value: String)
// private fun setBatchStok(batchStok: MutableDoubleState, value: Double)
// private fun setShowBeratSatuanDialog(showBeratSatuanDialog: MutableState<Boolean>, value: Boolean)
// private fun setBeratSatuanInput(beratSatuanInput: MutableState<String>, value: String)
// private fun setOngkosAngkutInput(ongkosAngkutInput: MutableState<String>, value: String)
// @Composable private fun lokasiTrailingIcon(lokasiExpanded: MutableState<Boolean>)
// @Composable private fun lokasiDropdownItems(listLokasi: MutableState<List<LokasiModel>>, lokasi: MutableState<String>, lokasiExpanded: MutableState<Boolean>, columnScope: ColumnScope)

// Read-only lokasi field with its dropdown menu; on desktop the field is labelled as Stock Awal.
@Composable
private fun ExposedDropdownMenuBoxScope.lokasiDropdown(
    gayaDesktop: Boolean,
    listLokasi: MutableState<List<LokasiModel>>,
    lokasi: MutableState<String>,
    lokasiExpanded: MutableState<Boolean>
) {
    // Matches on kode and shows the first hit; an empty list or an unknown kode shows "Pilih
    // Lokasi".
    val namaLokasi = listLokasiOf(listLokasi).firstOrNull { it.kode == lokasiOf(lokasi) }?.nama ?: "Pilih Lokasi"
    val label = if (gayaDesktop) "Stock Awal" else "Lokasi Stock"
    val hint = if (gayaDesktop)
        "Pilih lokasi penyimpanan stok \u2014 angka di sebelah kanan adalah Stock Awal LOKASI ini"
    else
        "Pilih lokasi penyimpanan stok"
    // The field is read-only, so typing is ignored; PrimaryNotEditable makes a tap open the menu
    // instead of the keyboard.
    CustomInput(
        value = namaLokasi,
        onValueChange = remember { { _: String -> } },
        label = label,
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
        readOnly = true,
        trailingIcon = { lokasiTrailingIcon(lokasiExpanded) },
        tooltip = hint
    )
    ExposedDropdownMenu(
        expanded = isLokasiExpanded(lokasiExpanded),
        onDismissRequest = remember { { setLokasiExpanded(lokasiExpanded, false) } }
    ) {
        // Passes this menu's ColumnScope so the items are laid out inside the menu.
        lokasiDropdownItems(listLokasi, lokasi, lokasiExpanded, this)
    }
}

private fun KeyboardActionScope.focusToSatuan(focusSatuan: FocusRequester) {
    // Moves focus to the satuan field when the keyboard action fires.
    focusSatuan.requestFocus()
}

// Only digits are kept; anything unparsable becomes 0.
private fun onStokAwalChange(
    stokAwal: MutableDoubleState,
    stokAwalDiubah: MutableState<Boolean>,
    newValue: String
) {
    // A decimal point or minus sign is dropped as well, so "1.5" gives 15.0, "-3" gives 3.0 and ""
    // gives 0.0.
    setStokAwal(stokAwal, newValue.filter { it.isDigit() }.toDoubleOrNull() ?: 0.0)
    // Set on every edit, even when the parsed value does not change.
    setStokAwalDiubah(stokAwalDiubah, true)
}

private fun KeyboardActionScope.saveOnDone(scope: CoroutineScope, saveBarang: suspend () -> Unit) {
    // The save suspends, so it runs in the caller's scope and the keyboard action returns at once.
    scope.launch {
        saveBarang()
    }
}

private fun onSatuanChange(barang: MutableState<BarangModel>, newValue: String) {
    // Every keystroke stores the proper-cased text; copy keeps the other barang fields.
    setBarang(barang, barangOf(barang).copy(satuan = newValue.toProperCase()))
}

// Fills the dialog inputs from the current barang, dropping a trailing ".0".
private fun openBeratSatuanDialog(
    barang: MutableState<BarangModel>,
    beratSatuanInput: MutableState<String>,
    ongkosAngkutInput: MutableState<String>,
    showBeratSatuanDialog: MutableState<Boolean>
) {
    // For example, 2.0 becomes "2" and 2.5 stays "2.5"; a null value gives an empty input.
    setBeratSatuanInput(beratSatuanInput, barangOf(barang).beratSatuan?.toString()?.removeSuffix(".0") ?: "")
    setOngkosAngkutInput(ongkosAngkutInput, barangOf(barang).ongkosAngkut?.toString()?.removeSuffix(".0") ?: "")
    setShowBeratSatuanDialog(showBeratSatuanDialog, true)
}

private fun onBatchNoBatchChange(batchNoBatch: MutableState<String>, value: String) {
    setBatchNoBatch(batchNoBatch, value)
}

private fun onBatchTglExpiredChange(batchTglExpired: MutableState<String>, value: String) {
    setBatchTglExpired(batchTglExpired, value)
}

// Only digits are kept; anything unparsable becomes 0.
private fun onBatchStokChange(batchStok: MutableDoubleState, newValue: String) {
    // For example, "1.5" gives 15.0 and an empty string gives 0.0.
    setBatchStok(batchStok, newValue.filter { it.isDigit() }.toDoubleOrNull() ?: 0.0)
}

private fun toggleTipeExpanded(tipeExpanded: MutableState<Boolean>, expanded: Boolean) {
    // Flips whatever state is current.
    setTipeExpanded(tipeExpanded, !isTipeExpanded(tipeExpanded))
}

private fun onTipeValueChange(value: String) {
}

@Composable
private fun tipeTrailingIcon(tipeExpanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = isTipeExpanded(tipeExpanded))
}

@Composable
private fun tipeLabel(label: String) {
    Text(label)
}
