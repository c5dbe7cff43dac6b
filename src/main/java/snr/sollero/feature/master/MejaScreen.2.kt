package snr.sollero.feature.master

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.SnackbarData
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import snr.sollero.global.CustomInput
import snr.sollero.global.CustomToastSnackbar
import snr.sollero.global.ToastLevel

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
    // Every edit copies all form fields from the tapped Meja before showing the form, so stale
    // values from an earlier edit never carry over. Kapasitas is turned into text for the input,
    // for example 4 becomes "4".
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
    // The level is read from state when the snackbar is composed, so it follows whatever level was
    // set last.
    CustomToastSnackbar(
        data = data,
        level = toastLevelState.value
    )
}
