package snr.keikopos.feature.master

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import snr.keikopos.models.BarangModel
import snr.keikopos.models.LokasiModel

private fun FocusRequester.moveToHargaFocus() {
    requestFocus()
}

private fun MutableState<BarangModel>.updatePrimaryPrice(newValue: String) {
    // Keeps digits only, so separators and decimal points vanish: "12.500" becomes 12500.0 and
    // "1,5" becomes 15.0. Text with no digits, including "", gives null.
    value = value.copy(hargaJual = newValue.filter { it.isDigit() }.toDoubleOrNull())
}

private fun MutableState<BarangModel>.updateSecondaryPrice(newValue: String) {
    // Same digit-only rule as the primary price, applied to hargaJual2.
    value = value.copy(hargaJual2 = newValue.filter { it.isDigit() }.toDoubleOrNull())
}

private fun KeyboardActionScope.continueFromHargaJual(lanjutDariHargaJual: () -> Unit) {
    lanjutDariHargaJual()
}

private fun MutableState<Boolean>.toggleLokasiExpanded() {
    setLokasiExpanded(this, !isLokasiExpanded(this))
}

private fun ignoreLokasiText(value: String) {
    // Dropdown hanya dari master lokasi; perubahan dilakukan lewat opsi yang dipilih.
}

@Composable
private fun MutableState<Boolean>.lokasiTrailingIcon() {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = isLokasiExpanded(this))
}

@Composable
private fun ColumnScope.LokasiDropdownItems(
    listLokasiState: MutableState<List<LokasiModel>>,
    lokasiState: MutableState<String>,
    lokasiExpandedState: MutableState<Boolean>
) {
    // Picking an item stores its kode, not the shown nama, then closes the menu. A null nama shows
    // as blank text.
    listLokasi(listLokasiState).forEach { lokasi ->
        DropdownMenuItem(
            text = { Text(lokasi.nama.orEmpty()) },
            onClick = {
                setLokasi(lokasiState, lokasi.kode)
                setLokasiExpanded(lokasiExpandedState, false)
            }
        )
    }
}
