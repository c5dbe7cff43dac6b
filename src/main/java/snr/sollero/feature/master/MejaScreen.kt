/*
 * Supplies the building blocks of a Compose screen for Meja records: form change handlers, a
 * read-only location dropdown, a search field, grid cards with edit and delete actions, and a
 * levelled toast snackbar. Every piece of state is a MutableState owned by the caller and passed
 * in. The helpers only write to that state, and the caller recomposes from it. Editing a card
 * copies its fields into the form states and opens the form, while deleting only records a target
 * and opens a confirmation.
 */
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
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.remember
import snr.sollero.global.CustomToastSnackbar
import snr.sollero.global.ToastLevel

/**
 * Stores the raw text unchanged, the same as formNomorInputChange further down.
 */
private fun formNomorChange(formNomor: MutableState<String>, it: String) {
    formNomor.value = it
}

private fun formNamaChange(formNama: MutableState<String>, it: String) {
    formNama.value = it
}

private fun formKapasitasChange(formKapasitas: MutableState<String>, it: String) {
    // Keeps only digit characters, so "12a3" becomes "123" and "ab" becomes an empty string. The
    // stored value is therefore either empty or all digits.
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
    formLokasi.value = opt
    // Writes the choice first and then collapses the menu, so one tap both selects an option and
    // closes the list.
    lokasiExpanded.value = false
}

@Composable
private fun ExposedDropdownMenuBoxScope.lokasiOptionsMenu(
    lokasiOptions: List<String>,
    formLokasi: MutableState<String>,
    lokasiExpanded: MutableState<Boolean>,
) {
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

// Helpers for MejaScreen: sort controls, search field, grid items and the toast snackbar.

private fun onUrutKeyChange(
    urutKeyState: MutableState<String>,
    it: String
) {
    urutKeyState.value = it
}

private fun onUrutNaikChange(
    urutNaikState: MutableState<Boolean>,
    it: Boolean
) {
    urutNaikState.value = it
}

@Composable
private fun MejaSearchField(
    searchTextState: MutableState<String>,
    mod: Modifier
) {
    val searchText = searchTextState.value
    // The change handler is remembered once, without keys.
    val onValueChange = remember { { text: String -> searchTextState.value = text } }
    CustomInput(
        value = searchText,
        onValueChange = onValueChange,
        label = "Cari Meja",
        modifier = mod,
        placeholder = "Nomor, nama...",
        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
        tooltip = "Cari meja berdasarkan nomor atau nama"
    )
}

private fun LazyGridScope.mejaGridItems(
    filtered: List<Meja>,
    editItemState: MutableState<Meja?>,
    formNomorState: MutableState<String>,
    formNamaState: MutableState<String>,
    formKapasitasState: MutableState<String>,
    formLokasiState: MutableState<String>,
    showFormState: MutableState<Boolean>,
    deleteTargetState: MutableState<Meja?>,
    showDeleteConfirmState: MutableState<Boolean>
) {
    // Emits one MejaCard per entry in filtered. No key is given, so items are tracked by position
    // in the list.
    items(filtered) { meja ->
        MejaCard(
            meja = meja,
            onEdit = {
                editItemState.value = meja
                formNomorState.value = meja.nomor
                formNamaState.value = meja.nama
                formKapasitasState.value = meja.kapasitas.toString()
                formLokasiState.value = meja.lokasi
                showFormState.value = true
            },
            onDelete = {
                deleteTargetState.value = meja
                showDeleteConfirmState.value = true
            }
        )
    }
}

@Composable
private fun MejaSnackbar(
    toastLevelState: MutableState<ToastLevel>,
    data: SnackbarData
) {
    // The level is read from state when the snackbar composes, so the caller sets toastLevelState
    // before showing the message.
    CustomToastSnackbar(
        data = data,
        level = toastLevelState.value
    )
}
