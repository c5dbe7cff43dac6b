/*
 * Provides the EDC screens. EDCWorkspaceView binds EDCController to the shared master workspace
 * for desktop. sheetContent and cardContent draw the list sheet and the form for other layouts.
 * Those two functions keep no state of their own: they read and write the MutableState values they
 * are given and launch the suspend callbacks on the given scope.
 */
package snr.keikopos.feature.master.ui2

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.feature.master.controller.EDCController
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.EDCModel
import snr.keikopos.ui2.components.ErpGridColumn
import snr.keikopos.ui2.components.WinUiButton
import snr.keikopos.ui2.components.WinUiTextBox
import snr.keikopos.ui2.master.IsianMaster
import snr.keikopos.ui2.master.MasterIsianWorkspaceView

/** Ruang kerja EDC desktop: daftar akun EDC dan form suffix + nama bank dari [controller]. */
@Composable
fun EDCWorkspaceView(controller: EDCController, modifier: Modifier = Modifier, onBack: () -> Unit) {
    // The grid is keyed by account number, and the form shows the controller's suffix and bank.
    // Suffix edits keep digits only and at most the first four, e.g. "12a345" becomes "1234"; any
    // other key sets bank.
    MasterIsianWorkspaceView(
        judul = "",
        subjudul = "",
        namaData = "EDC",
        items = controller.filtered,
        key = { it.noAccount },
        columns = listOf(
            ErpGridColumn("noAccount", "NO. ACCOUNT", 1.4f, monospace = true, value = { it.noAccount }),
            ErpGridColumn("bank", "BANK", 2f, value = { it.bank.orEmpty() }),
        ),
        searchText = controller.searchText,
        onSearchTextChange = { controller.searchText = it },
        selected = controller.selected,
        namaTerpilih = { it.bank ?: it.noAccount },
        isian = listOf(
            IsianMaster("suffix", "No. Account (111102 + suffix)", angka = true),
            IsianMaster("bank", "Nama Bank"),
        ),
        nilai = mapOf("suffix" to controller.suffix, "bank" to controller.bank),
        onNilaiChange = { k, v -> if (k == "suffix") controller.suffix = v.filter(Char::isDigit).take(4) else controller.bank = v },
        error = null,
        onAdd = controller::baru,
        onSelect = controller::pilih,
        onSave = controller::simpan,
        onConfirmDelete = controller::hapus,
        onBack = onBack,
        snackbarHostState = null,
        toastLevel = ToastLevel.Info,
        modifier = modifier,
    )
}

/** Isi lembar daftar EDC (layar sempit): cari dan pilih EDC untuk dimuat ke form. */
@Composable
fun sheetContent(
    showListDialog: MutableState<Boolean>,
    isLandscape: State<Boolean>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredEDC: MutableState<List<EDCModel>>,
    terapkanEdcKeForm: (EDCModel) -> Unit,
    columnScope: ColumnScope,
) {
    // Lists the EDCs handed in by the caller, with a search box and two sort toggles above the
    // rows.
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("Daftar EDC")
        // No filtering happens here; the box only writes searchText, and the rows show filteredEDC
        // as given.
        WinUiTextBox(searchText.value, { searchText.value = it }, Modifier.fillMaxWidth(), label = "Cari EDC")
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Toggles the sort key between "bank" and "noAccount"; the label names the current
            // key.
            WinUiButton(text = if (urutKey.value == "bank") "Urut: Bank" else "Urut: No Account", onClick = {
                urutKey.value = if (urutKey.value == "bank") "noAccount" else "bank"
            })
            // Flips the direction flag; the label reads A-Z while urutNaik is true.
            WinUiButton(text = if (urutNaik.value) "A-Z" else "Z-A", onClick = { urutNaik.value = !urutNaik.value })
        }
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 480.dp)) {
            // Rows are keyed by noAccount, which must be unique within the list because LazyColumn
            // requires distinct keys.
            items(filteredEDC.value, key = { it.noAccount }) { edc ->
                Text(
                    "${edc.noAccount}  ${edc.bank.orEmpty()}",
                    Modifier.fillMaxWidth().clickable {
                        // Picking a row applies it to the form. In portrait the sheet then closes;
                        // in landscape it stays open.
                        terapkanEdcKeForm(edc)
                        if (!isLandscape.value) showListDialog.value = false
                    }.padding(vertical = 8.dp)
                )
                HorizontalDivider()
            }
        }
    }
}

/** Form EDC layar non-desktop: suffix kode akun, nama bank, simpan/hapus/cari dan snackbar. */
@Composable
fun cardContent(
    snackbarHostState: SnackbarHostState,
    isLandscape: State<Boolean>,
    focusBank: FocusRequester,
    scope: CoroutineScope,
    saveEDC: suspend () -> Unit,
    deleteEDC: suspend () -> Unit,
    isEdit: MutableState<Boolean>,
    focusNoAccount: FocusRequester,
    enterKodeEdc: suspend () -> Unit,
    edcSuffix: MutableState<String>,
    showListDialog: MutableState<Boolean>,
    edcItem: MutableState<EDCModel>,
    isProcessing: MutableState<Boolean>,
    idEdcForm: MutableState<String?>,
    allAkun: MutableState<List<AkunEntity>>,
    showDeleteConfirm: MutableState<Boolean>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredEDC: MutableState<List<EDCModel>>,
    terapkanEdcKeForm: (EDCModel) -> Unit,
    currentToastLevel: MutableState<ToastLevel>,
) {
    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Pressing the IME action launches enterKodeEdc and moves focus to the bank field at once,
        // without waiting for that call to finish.
        WinUiTextBox(
            edcSuffix.value,
            { v ->
                if (v.length <= 4 && v.all(Char::isDigit)) {
                    edcSuffix.value = v
                    edcItem.value = edcItem.value.copy(noAccount = "111102$v")
                }
            },
            Modifier.fillMaxWidth(),
            label = "No. Account 111102 +",
            numeric = true,
            focusRequester = focusNoAccount,
            onImeAction = { scope.launch { enterKodeEdc() }; focusBank.requestFocus() },
        )
        // The bank field edits edcItem directly, and its IME action launches saveEDC.
        WinUiTextBox(
            edcItem.value.bank.orEmpty(),
            { edcItem.value = edcItem.value.copy(bank = it) },
            Modifier.fillMaxWidth(),
            label = "Nama Bank",
            focusRequester = focusBank,
            onImeAction = { scope.launch { saveEDC() } },
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The label follows isEdit, and the button is disabled while isProcessing is true.
            WinUiButton(text = if (isEdit.value) "Update" else "Simpan", isPrimary = true, enabled = !isProcessing.value, onClick = { scope.launch { saveEDC() } })
            // Delete is offered only in edit mode and opens the confirmation instead of deleting.
            if (isEdit.value) WinUiButton(text = "Hapus", onClick = { showDeleteConfirm.value = true })
            // Cari only sets showListDialog to true.
            WinUiButton(text = "Cari", onClick = { showListDialog.value = true })
        }
        // Each snackbar is drawn by CustomToastSnackbar with the value currentToastLevel holds at
        // that moment.
        SnackbarHost(snackbarHostState) { data -> CustomToastSnackbar(data, currentToastLevel.value) }
    }
    if (showDeleteConfirm.value) {
        // Confirming closes the dialog before launching deleteEDC, and dismissing only closes it.
        // The message names the account number held in edcItem.
        CustomDialog(
            title = "Hapus EDC",
            message = "Hapus EDC ${edcItem.value.noAccount}?",
            onConfirm = { showDeleteConfirm.value = false; scope.launch { deleteEDC() } },
            onDismiss = { showDeleteConfirm.value = false },
            confirmText = "HAPUS",
            dismissText = "BATAL",
            type = DialogType.QUESTION,
        )
    }
}
