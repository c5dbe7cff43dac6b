package snr.sollero.feature.master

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

private fun formNomorChange(formNomor: MutableState<String>, it: String) {
    formNomor.value = it
}

private fun formNamaChange(formNama: MutableState<String>, it: String) {
    formNama.value = it
}

private fun formKapasitasChange(formKapasitas: MutableState<String>, it: String) {
    // Keeps only digit characters, so pasted text like "1a2 " becomes "12"; a sign, decimal point
    // or space is dropped, and an all-non-digit input leaves an empty string.
    formKapasitas.value = it.filter { c -> c.isDigit() }
}

private fun lokasiExpandedChange(lokasiExpanded: MutableState<Boolean>, it: Boolean) {
    lokasiExpanded.value = it
}

// The location field is read-only; typed input is ignored.
private fun lokasiInputChange(@Suppress("UNUSED_PARAMETER") it: String) {
}

@Composable
private fun lokasiTrailingIcon(lokasiExpanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = lokasiExpanded.value)
}

@Composable
private fun lokasiOptionText(opt: String) {
    Text(opt)
}

private fun lokasiOptionSelected(
    opt: String,
    formLokasi: MutableState<String>,
    lokasiExpanded: MutableState<Boolean>,
) {
    // Closing the menu after storing the choice keeps the dropdown from staying open over the form
    // once an option is picked.
    formLokasi.value = opt
    lokasiExpanded.value = false
}

@Composable
private fun ExposedDropdownMenuBoxScope.lokasiOptionsMenu(
    lokasiOptions: List<String>,
    formLokasi: MutableState<String>,
    lokasiExpanded: MutableState<Boolean>,
) {
    // An empty option list opens an empty menu, leaving the location unchanged.
    lokasiOptions.forEach { opt ->
        DropdownMenuItem(
            text = { lokasiOptionText(opt) },
            onClick = { lokasiOptionSelected(opt, formLokasi, lokasiExpanded) },
        )
    }
}

@Composable
private fun ExposedDropdownMenuBoxScope.lokasiField(
    formLokasi: MutableState<String>,
    lokasiExpanded: MutableState<Boolean>,
    lokasiOptions: List<String>,
) {
    CustomInput(
        value = formLokasi.value,
        onValueChange = ::lokasiInputChange,
        label = "Lokasi",
        modifier =
            Modifier
                .fillMaxWidth()
                .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable, true),
        readOnly = true,
        trailingIcon = { lokasiTrailingIcon(lokasiExpanded) },
    )
    ExposedDropdownMenu(
        expanded = lokasiExpanded.value,
        onDismissRequest = { lokasiExpanded.value = false },
    ) {
        lokasiOptionsMenu(lokasiOptions, formLokasi, lokasiExpanded)
    }
}

private fun formNomorInputChange(formNomor: MutableState<String>, it: String) {
    formNomor.value = it
}

private fun formNamaInputChange(formNama: MutableState<String>, it: String) {
    formNama.value = it
}
