package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.MejaDao
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton

// Content of the meja form sheet: the input fields, the location dropdown and the save and cancel buttons.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ColumnScope.MejaFormContent(
    isWideScreen: State<Boolean>,
    formNomor: MutableState<String>,
    formNama: MutableState<String>,
    formKapasitas: MutableState<String>,
    formLokasi: MutableState<String>,
    scope: CoroutineScope,
    mejaDao: MejaDao,
    loadData: (String) -> Unit,
    snackbarHostState: SnackbarHostState,
    toastLevel: MutableState<ToastLevel?>,
    editItem: MutableState<Meja?>,
    showForm: MutableState<Boolean>
) {
    // Fixed set of location codes shown in the dropdown; the cancel reset uses "INDOOR" from this
    // list, so a value outside it would never appear as an option.
    val lokasiOptions = listOf("INDOOR", "OUTDOOR", "TERAS", "VIP", "PRIVATE")
    // Open/closed state for the location menu, held here so the wide and narrow layouts share one
    // flag; it is remembered only for as long as this content stays composed.
    val lokasiExpanded = remember { mutableStateOf(false) }
    // Row 1: nomor + nama
    if (isWideScreen.value) {
        // Wide layout puts two fields side by side at equal weight; narrow layout below stacks
        // them in the same order with the same spacing.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            CustomInput(
                value = formNomor.value,
                onValueChange = { formNomor.value = it },
                label = "Nomor Meja",
                placeholder = "Nomor/ID meja",
                modifier = Modifier.weight(1f)
            )
            CustomInput(
                value = formNama.value,
                onValueChange = { formNama.value = it },
                label = "Nama (opsional)",
                placeholder = "Nama meja",
                modifier = Modifier.weight(1f)
            )
        }
        Spacer(Modifier.height(CommonUiDimens.spacingSm))
        // Row 2: kapasitas + lokasi
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            CustomInput(
                value = formKapasitas.value,
                onValueChange = { formKapasitas.value = it },
                label = "Kapasitas",
                placeholder = "Jumlah kursi",
                modifier = Modifier.weight(1f)
            )
            // The weight goes on the dropdown box rather than the text field so that the box and
            // its anchor together take half the row next to capacity.
            ExposedDropdownMenuBox(
                expanded = lokasiExpanded.value,
                onExpandedChange = { lokasiExpanded.value = it },
                modifier = Modifier.weight(1f)
            ) {
                MejaLokasiMenu(formLokasi, lokasiExpanded, lokasiOptions)
            }
        }
    } else {
        // Narrow: stack vertically
        CustomInput(
            value = formNomor.value,
            onValueChange = { formNomor.value = it },
            label = "Nomor Meja",
            placeholder = "Nomor/ID meja",
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(CommonUiDimens.spacingSm))
        CustomInput(
            value = formNama.value,
            onValueChange = { formNama.value = it },
            label = "Nama (opsional)",
            placeholder = "Nama meja",
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(CommonUiDimens.spacingSm))
        CustomInput(
            value = formKapasitas.value,
            onValueChange = { formKapasitas.value = it },
            label = "Kapasitas",
            placeholder = "Jumlah kursi",
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(CommonUiDimens.spacingSm))
        ExposedDropdownMenuBox(
            expanded = lokasiExpanded.value,
            onExpandedChange = { lokasiExpanded.value = it }
        ) {
            MejaLokasiMenu(formLokasi, lokasiExpanded, lokasiOptions)
        }
    }
    Spacer(Modifier.height(CommonUiDimens.spacingMd))
    // Buttons
    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm), verticalAlignment = Alignment.Top) {
        // Saving is handed off with the form states and the coroutine scope, so the write runs
        // outside composition; this button only starts it.
        CustomButton(label = "Simpan", onClick = { saveMeja(scope, formNomor, snackbarHostState, toastLevel, mejaDao, loadData, editItem, formNama, formKapasitas, formLokasi, showForm) })
        // Cancel closes the sheet, clears the item being edited and puts every field back to its
        // blank-form value (capacity "4", location "INDOOR"), so the next open starts fresh; keep
        // these defaults in step with wherever the form is first filled.
        CustomOutlinedButton(label = "Batal", onClick = {
            showForm.value = false; editItem.value = null; formNomor.value = ""; formNama.value = ""; formKapasitas.value = "4"; formLokasi.value = "INDOOR"
        })
    }
}

/**
 * Location picker anchored to its read-only text field; choosing an option writes it to the form
 * and closes the menu.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.MejaLokasiMenu(
    formLokasi: MutableState<String>,
    lokasiExpanded: MutableState<Boolean>,
    options: List<String>
) {
    // The field is read-only with a no-op change handler, so a location can only come from the
    // option list, never from typing.
    OutlinedTextField(
        value = formLokasi.value,
        onValueChange = {},
        readOnly = true,
        label = { Text("Lokasi") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = lokasiExpanded.value) },
        modifier = Modifier.menuAnchor().fillMaxWidth()
    )
    // Dismissing the menu without a choice only collapses it, so the current location stays
    // selected.
    ExposedDropdownMenu(expanded = lokasiExpanded.value, onDismissRequest = { lokasiExpanded.value = false }) {
        // One menu item per option, in list order.
        options.forEach { opt ->
            DropdownMenuItem(
                text = { Text(opt) },
                onClick = { formLokasi.value = opt; lokasiExpanded.value = false }
            )
        }
    }
}
