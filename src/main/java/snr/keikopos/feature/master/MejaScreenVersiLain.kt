/*
 * Holds the table (meja) form logic as small functions over MutableState objects that the caller
 * remembers and passes in, so every change lands in Compose state and is picked up on the next
 * recomposition. Editing starts in onMejaEdit, which copies a table into the string form fields
 * and records it in editItem. The form sheet's save path rejects a blank number and otherwise
 * launches the save on the given scope. Deleting reads the same editItem: onDeleteRequest copies
 * it into deleteTarget and opens the confirmation sheet, whose buttons either launch the delete or
 * clear the target. The location field is a read-only dropdown, so it can only take a value from
 * its option list.
 */
package snr.keikopos.feature.master

// Bagian versi lain MejaScreen (penolong state, lembar hapus, form lokasi dropdown) yang tidak
// dipanggil layar ini; di luar build (lihat README).

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDefaults
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonFormSheet
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.ToastLevel
import snr.keikopos.ui2.master.MejaWorkspaceView
import snr.keikopos.util.BackHandler
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.text.font.FontWeight
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.MejaDao
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomOutlinedButton
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import snr.keikopos.global.CustomInput
import androidx.compose.material3.ExposedDropdownMenuBox

// Small helpers that read and write the screen's remembered state and handle the screen's callbacks
// for the table (meja) list, search and form.

private fun getLokasiExpanded(state: MutableState<Boolean>): Boolean = state.value

/**
 * These accessors only read or assign .value on the state passed in and keep nothing of their own,
 * so which screen field they touch depends entirely on the object the caller hands them.
 */
private fun getToastLevel(state: MutableState<ToastLevel>): ToastLevel = state.value

private fun getListMeja(state: MutableState<List<MejaEntity>>): List<MejaEntity> = state.value

private fun setListMeja(state: MutableState<List<MejaEntity>>, list: List<MejaEntity>) {
    state.value = list
}

/**
 * The search text is kept exactly as typed, with no trimming or case folding here.
 */
private fun getSearchText(state: MutableState<String>): String = state.value

private fun setSearchText(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * The sort key and direction are only read in this file; writes go through setUrutKey and
 * setUrutNaik in the shared helpers.
 */
private fun getUrutKey(state: MutableState<String>): String = state.value

private fun getUrutNaik(state: MutableState<Boolean>): Boolean = state.value

private fun getShowForm(state: MutableState<Boolean>): Boolean = state.value

private fun setShowForm(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * editItem is null while the form creates a new table and holds the loaded table while editing;
 * onDeleteRequest uses this to decide whether to ask for confirmation.
 */
private fun getEditItem(state: MutableState<MejaEntity?>): MejaEntity? = state.value

private fun setEditItem(state: MutableState<MejaEntity?>, entity: MejaEntity?) {
    state.value = entity
}

private fun getShowDeleteConfirm(state: MutableState<Boolean>): Boolean = state.value

private fun setShowDeleteConfirm(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * The confirmation sheet takes the table number from deleteTarget, not from editItem, and Batal
 * sets the target back to null.
 */
private fun getDeleteTarget(state: MutableState<MejaEntity?>): MejaEntity? = state.value

private fun setDeleteTarget(state: MutableState<MejaEntity?>, entity: MejaEntity?) {
    state.value = entity
}

/**
 * Every form field is a String, kapasitas included, so each input shows exactly what is in state;
 * nothing in these helpers converts it back to a number.
 */
private fun getFormNomor(state: MutableState<String>): String = state.value

private fun setFormNomor(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getFormNama(state: MutableState<String>): String = state.value

private fun setFormNama(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getFormKapasitas(state: MutableState<String>): String = state.value

private fun setFormKapasitas(state: MutableState<String>, value: String) {
    state.value = value
}

private fun getFormLokasi(state: MutableState<String>): String = state.value

private fun setFormLokasi(state: MutableState<String>, value: String) {
    state.value = value
}

private fun onSearchTextChange(searchText: MutableState<String>, text: String) {
    setSearchText(searchText, text)
}

// Fills the form with the selected table so it can be edited.
private fun onMejaEdit(
    editItem: MutableState<MejaEntity?>,
    formNomor: MutableState<String>,
    formNama: MutableState<String>,
    formKapasitas: MutableState<String>,
    formLokasi: MutableState<String>,
    meja: MejaEntity,
) {
    // Recording the table in editItem is what marks the form as editing rather than creating.
    setEditItem(editItem, meja)
    setFormNomor(formNomor, meja.nomor)
    setFormNama(formNama, meja.nama)
    // Capacity is turned into text for the input, so a table with capacity 6 shows "6".
    setFormKapasitas(formKapasitas, meja.kapasitas.toString())
    setFormLokasi(formLokasi, meja.lokasi)
}

// Marks the edited table for deletion; the confirmation only shows when a table is being edited.
private fun onDeleteRequest(
    editItem: MutableState<MejaEntity?>,
    deleteTarget: MutableState<MejaEntity?>,
    showDeleteConfirm: MutableState<Boolean>,
) {
    // Both steps read editItem. With no table loaded, deleteTarget becomes null and the sheet
    // stays closed. With table 5 loaded, deleteTarget becomes table 5 and the sheet opens.
    setDeleteTarget(deleteTarget, getEditItem(editItem))
    setShowDeleteConfirm(showDeleteConfirm, getEditItem(editItem) != null)
}

private fun onFormNomorChange(formNomor: MutableState<String>, text: String) {
    setFormNomor(formNomor, text)
}

private fun onFormNamaChange(formNama: MutableState<String>, text: String) {
    setFormNama(formNama, text)
}

/**
 * Unlike onKapasitasValueChange, this stores the text unfiltered, so letters are kept.
 */
private fun onFormKapasitasChange(formKapasitas: MutableState<String>, text: String) {
    setFormKapasitas(formKapasitas, text)
}

private fun onFormLokasiChange(formLokasi: MutableState<String>, text: String) {
    setFormLokasi(formLokasi, text)
}

// Content of the delete confirmation sheet: title, the table's number, and the delete and cancel buttons.
@Composable
private fun ColumnScope.MejaDeleteSheetContent(
    deleteTarget: MutableState<MejaEntity?>,
    scope: CoroutineScope,
    mejaDao: MejaDao,
    loadData: suspend () -> Unit,
    showDeleteConfirm: MutableState<Boolean>
) {
    // The title and message are laid out above a row that holds the delete and cancel buttons side
    // by side.
    Column(modifier = Modifier.padding(CommonUiDimens.spacingLg)) {
        Text("Hapus Meja?", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(CommonUiDimens.spacingSm))
        Text("Meja nomor ${getDeleteTarget(deleteTarget)?.nomor} akan dihapus.")
        Spacer(Modifier.height(CommonUiDimens.spacingMd))
        Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
            // The click launches deleteMeja on the passed scope and returns at once. The DAO, the
            // reload function and the sheet flag all go along with the target state.
            CustomButton("Hapus", {
                scope.launch {
                    deleteMeja(deleteTarget, mejaDao, loadData, showDeleteConfirm)
                }
            }, variant = CustomButtonVariant.Danger, containerColor = MaterialTheme.colorScheme.error)
            // Cancel closes the sheet and drops the target, so the next request starts from
            // whatever editItem holds at that point.
            CustomOutlinedButton("Batal", {
                setDeleteConfirmVisible(showDeleteConfirm, false)
                setDeleteTarget(deleteTarget, null)
            })
        }
    }
}

// Location dropdown and its option items, the kapasitas filter, and the save action.
/** Dropdown lokasi. */
@Composable
private fun ExposedDropdownMenuBoxScope.lokasiField(
    formLokasi: MutableState<String>,
    lokasiExpanded: MutableState<Boolean>,
    lokasiOptions: List<String>,
) {
    // The field shows formLokasi itself, so a location picked in the menu below appears here on
    // the next recomposition. Typing cannot change it.
    CustomInput(
        value = getFormLokasi(state = formLokasi),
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
    // The menu's open state is lokasiExpanded; dismissing the menu by tapping outside only closes
    // it and leaves formLokasi unchanged.
    ExposedDropdownMenu(
        expanded = isLokasiExpanded(lokasiExpanded),
        onDismissRequest = { setLokasiExpanded(lokasiExpanded, false) },
    ) {
        // Picking an option writes it to formLokasi and closes the menu in the same click, so
        // choosing VIP sets the field to "VIP" and collapses the list.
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
    // Drops every non-digit, so typing "1a2" keeps "12" and a pasted "-3" becomes "3". Input with
    // no digits leaves the field empty.
    setFormKapasitas(formKapasitas, it.filter { ch -> ch.isDigit() })
}

private fun onLokasiExpandedChange(
    lokasiExpanded: MutableState<Boolean>,
    it: Boolean,
): Unit {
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
    // Only the number is required. A blank or whitespace-only number such as "  " shows the
    // empty-number message through mejaScreenNomorKosong and returns before any save is launched.
    if (getFormNomor(state = formNomor).isBlank()) {
        scope.launch { mejaScreenNomorKosong(snackbarHostState, toastLevel) }
        return
    }
    // Otherwise mejaScreenSimpan is launched with every form field, editItem and showForm. What
    // gets written and how the form closes is up to that call.
    scope.launch { mejaScreenSimpan(mejaDao, loadData, editItem, formNomor, formNama, formKapasitas, formLokasi, snackbarHostState, toastLevel, showForm) }
}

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
    // The list is rebuilt on each composition; its first entry, INDOOR, is also the location that
    // the cancel button restores.
    val lokasiOptions = listOf("INDOOR", "OUTDOOR", "TERAS", "VIP", "PRIVATE")
    // Because it is remembered, the open flag survives recomposition but starts closed again
    // whenever this content re-enters the composition.
    val lokasiExpanded = remember { mutableStateOf(false) }
    // Row 1: nomor + nama
    if (isWideScreen.value) {
        // On wide screens the fields sit in pairs, each taking half the row through weight(1f); on
        // narrow screens the same four fields stack in one column.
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
            // The dropdown box takes the other half of the row. Both the box and MejaLokasiMenu
            // read lokasiExpanded, so they open and close together.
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
        CustomButton(label = "Simpan", onClick = { saveMeja(scope, formNomor, snackbarHostState, toastLevel, mejaDao, loadData, editItem, formNama, formKapasitas, formLokasi, showForm) })
        // Cancel returns the form to a new-table state: no edit item, empty number and name,
        // capacity "4" and location "INDOOR". Reopening the form starts from these defaults.
        CustomOutlinedButton(label = "Batal", onClick = {
            showForm.value = false; editItem.value = null; formNomor.value = ""; formNama.value = ""; formKapasitas.value = "4"; formLokasi.value = "INDOOR"
        })
    }
}

/**
 * The wide and narrow layouts both call this, so each places the same read-only field and menu
 * inside its ExposedDropdownMenuBox.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.MejaLokasiMenu(
    formLokasi: MutableState<String>,
    lokasiExpanded: MutableState<Boolean>,
    options: List<String>
) {
    OutlinedTextField(
        value = formLokasi.value,
        onValueChange = {},
        readOnly = true,
        label = { Text("Lokasi") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = lokasiExpanded.value) },
        modifier = Modifier.menuAnchor().fillMaxWidth()
    )
    // Each item writes its option and closes the menu; dismissing without a choice keeps the
    // previous location.
    ExposedDropdownMenu(expanded = lokasiExpanded.value, onDismissRequest = { lokasiExpanded.value = false }) {
        options.forEach { opt ->
            DropdownMenuItem(
                text = { Text(opt) },
                onClick = { formLokasi.value = opt; lokasiExpanded.value = false }
            )
        }
    }
}
