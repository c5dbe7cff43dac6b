package snr.keikopos.feature.master

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.models.BiayaModel

/*
 * Helper composables and callbacks of the BiayaScreen list section: the biaya
 * search field, the edit button and the biaya list.
 */
@Composable
private fun BiayaSearchField(searchText: MutableState<String>, mod: Modifier) {
    // The field only shows what is in searchText, so without the onValueChange write typing would
    // not change it.
    CustomInput(
        value = searchText.value,
        onValueChange = { biayaSearchChanged(searchText, it) },
        label = "Cari Daftar Biaya",
        modifier = mod,
        placeholder = "Kode atau nama...",
        leadingIcon = {
            Icon(
                Icons.Default.Search,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.outline,
            )
        },
        tooltip = "Cari biaya berdasarkan kode atau nama",
    )
}

@Composable
private fun BiayaEditButton(
    isWideScreen: State<Boolean>,
    terapkanBiayaKeForm: (BiayaModel) -> Unit,
    showListDialog: MutableState<Boolean>,
    item: BiayaModel,
) {
    // Clicks go through onBiayaPicked so the narrow-screen dialog rule applies to every row.
    CustomIconButton(
        imageVector = Icons.Default.Edit,
        onClick = { onBiayaPicked(terapkanBiayaKeForm, isWideScreen, showListDialog, item) },
        contentDescription = "Edit biaya",
        color = MaterialTheme.colorScheme.secondary,
        size = DesktopMetrics.ctlHSm,
        tooltip = "Buka biaya ini di form",
    )
}

private fun LazyListScope.biayaListItems(
    filteredBiaya: MutableState<List<BiayaModel>>,
    isWideScreen: State<Boolean>,
    terapkanBiayaKeForm: (BiayaModel) -> Unit,
    showListDialog: MutableState<Boolean>,
) {
    items(filteredBiaya.value) { item ->
        BiayaEditButton(
            isWideScreen = isWideScreen,
            terapkanBiayaKeForm = terapkanBiayaKeForm,
            showListDialog = showListDialog,
            item = item,
        )
    }
    // items() over an empty list emits no rows, so this placeholder is then the list's only row.
    if (filteredBiaya.value.isEmpty()) {
        item {
            Text("Belum ada biaya tercatat")
        }
    }
}

private fun biayaUrutKeyChanged(urutKey: MutableState<String>, value: String) {
    urutKey.value = value
}

private fun biayaUrutNaikChanged(urutNaik: MutableState<Boolean>, value: Boolean) {
    urutNaik.value = value
}

/**
 * The raw text is stored as typed, with no trimming or case change.
 */
private fun biayaSearchChanged(searchText: MutableState<String>, value: String) {
    searchText.value = value
}

private fun biayaKey(item: BiayaModel) = item.id

private fun biayaNilai(item: BiayaModel, key: String) = nilaiBiaya(item, key)

private fun onBiayaPicked(
    terapkanBiayaKeForm: (BiayaModel) -> Unit,
    isWideScreen: State<Boolean>,
    showListDialog: MutableState<Boolean>,
    biaya: BiayaModel,
) {
    // The item is handed to the form before the dialog flag changes, so the form already holds it
    // when the list closes. On wide screens showListDialog is left as it is.
    terapkanBiayaKeForm(biaya)
    // On narrow screens the list is shown in a dialog, close it after picking.
    if (!isWideScreen.value) showListDialog.value = false
}
