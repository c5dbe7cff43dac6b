package snr.keikopos.feature.master

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.dao.MejaDao
import snr.keikopos.global.CustomInput

// Location dropdown and its option items, the kapasitas filter, and the save action.
/** Dropdown lokasi. */
@Composable
private fun ExposedDropdownMenuBoxScope.lokasiField(
    formLokasi: MutableState<String>,
    lokasiExpanded: MutableState<Boolean>,
    lokasiOptions: List<String>,
) {
    CustomInput(
        value = getFormLokasi(formLokasi = formLokasi),
        onValueChange = { }, // dikonsumsi dropdown, kunci via MenuAnchorType
        label = "Lokasi",
        modifier = Modifier
            .fillMaxWidth()
            .menuAnchor(
                type = ExposedDropdownMenuAnchorType.PrimaryNotEditable,
                enabled = true,
            ),
        readOnly = true,
        trailingIcon = {
            ExposedDropdownMenuDefaults.TrailingIcon(expanded = isLokasiExpanded(lokasiExpanded))
        },
    )
    ExposedDropdownMenu(
        expanded = isLokasiExpanded(lokasiExpanded),
        onDismissRequest = { setLokasiExpanded(lokasiExpanded, false) },
    ) {
        // Picking an option both stores it and closes the menu, so one tap finishes the choice.
        lokasiOptions.forEach { opt ->
            DropdownMenuItem(
                text = { Text(opt) },
                onClick = {
                    setFormLokasi(formLokasi, opt)
                    setLokasiExpanded(lokasiExpanded, false)
                },
            )
        }
    }
}

// Kapasitas only keeps the digits of the typed text.
private fun onKapasitasValueChange(
    formKapasitas: MutableState<String>,
    it: String,
): Unit {
    // Every non-digit character is dropped, so pasted text like "12a" becomes "12" and the field
    // can end up empty rather than holding letters.
    setFormKapasitas(formKapasitas, it.filter { ch -> ch.isDigit() })
}

private fun onLokasiExpandedChange(
    lokasiExpanded: MutableState<Boolean>,
    it: Boolean,
): Unit {
    // The menu box reports the requested open state, and it is stored as given.
    setLokasiExpanded(lokasiExpanded, it)
}

/** Save dengan validasi inline nomor required. */
private fun simpanMeja(
    scope: CoroutineScope,
    formNomor: MutableState<String>,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel>,
    mejaDao: MejaDao,
    loadData: suspend () -> Unit,
    editItem: MutableState<Meja?>,
    formNama: MutableState<String>,
    formKapasitas: MutableState<String>,
    formLokasi: MutableState<String>,
    showForm: MutableState<Boolean>,
): Unit {
    // A blank or whitespace-only nomor stops the save here, so mejaScreenSimpan is never launched
    // without a nomor.
    if (getFormNomor(formNomor = formNomor).isBlank()) {
        // The snackbar call suspends, so it runs in a coroutine on the given scope instead of
        // blocking the click handler.
        scope.launch { mejaScreenNomorKosong(snackbarHostState, toastLevel) }
        return
    }
    scope.launch { mejaScreenSimpan(mejaDao, loadData, editItem, formNomor, formNama, formKapasitas, formLokasi, snackbarHostState, toastLevel, showForm) }
}
