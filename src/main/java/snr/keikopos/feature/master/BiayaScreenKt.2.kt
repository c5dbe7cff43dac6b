package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType

/** Bagian konten Screen dan bagian daftar. */
@Composable
private fun BiayaScreenContent(
    snackbarHostState: SnackbarHostState,
    isWideScreen: State<Boolean>,
    focusNama: FocusRequester,
    scope: CoroutineScope,
    saveBiaya: suspend () -> Unit,
    deleteBiaya: suspend () -> Unit,
    isEdit: MutableState<Boolean>,
    selectedHeader: MutableState<AkunHeaderEntity?>,
    biayaHeaders: MutableState<List<AkunHeaderEntity>>,
    focusKode: FocusRequester,
    allAkun: MutableState<List<AkunEntity>>,
    kodeSuffix: MutableState<String>,
    biayaItem: MutableState<AkunEntity>,
    enterKodeBiaya: suspend () -> Unit,
    showListDialog: MutableState<Boolean>,
    idBiayaForm: MutableState<Int>,
    showDeleteConfirm: MutableState<Boolean>,
    urutKey: MutableState<BiayaSortKey>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredBiaya: MutableState<List<AkunEntity>>,
    terapkanBiayaKeForm: (AkunEntity) -> Unit,
    toastLevel: MutableState<ToastLevel>,
) {
    // The outer Box lets the SnackbarHost float over the form and list at the bottom instead of
    // taking a row of its own.
    Box(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)) {
            // On wide screens the form takes 0.4 and the list 0.6 of the row. On narrow screens
            // the form fills the row, and the list is reached only through F6 in the suffix field,
            // which sets showListDialog.
            Column(
                modifier = Modifier
                    .weight(if (isWideScreen.value) 0.4f else 1f)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState())
                    .imePadding()
            ) {
                Text(
                    if (isEdit.value) "Edit Biaya" else "Tambah Biaya Baru",
                    style = MaterialTheme.typography.titleMedium,
                    modifier = Modifier.padding(bottom = 16.dp),
                    color = MaterialTheme.colorScheme.primary,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    "Header Akun",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Spacer(Modifier.height(4.dp))
                // The open state lives only in this composable and starts closed each time the
                // form enters composition.
                var headerExpanded by remember { mutableStateOf(false) }
                Box {
                    // This field is read-only and ignores typing. It shows "id - nama" for the
                    // chosen header, or stays empty while none is chosen.
                    CustomInput(
                        value = selectedHeader.value?.let { "${it.id} - ${it.nama}" } ?: "",
                        onValueChange = {},
                        label = "Pilih Header (F6)",
                        modifier = Modifier
                            .fillMaxWidth()
                            .onKeyEvent { ev ->
                                if (ev.type == KeyEventType.KeyDown && ev.key == Key.F6) {
                                    // Returning true consumes F6 so it does not travel further up.
                                    // The suffix field uses F6 to open the list instead, so the
                                    // focused field decides what F6 does.
                                    headerExpanded = true
                                    true
                                } else false
                            },
                        readOnly = true,
                        trailingIcon = {
                            IconButton(onClick = { headerExpanded = true }) {
                                Icon(Icons.Default.ArrowDropDown, contentDescription = null)
                            }
                        },
                        description = "Pilih header akun CoA untuk kategori biaya"
                    )
                    DropdownMenu(expanded = headerExpanded, onDismissRequest = { headerExpanded = false }) {
                        // Picking a header clears the suffix, so one typed under the previous
                        // header is not kept, then moves focus to the suffix field.
                        biayaHeaders.value.forEach { h ->
                            DropdownMenuItem(text = { Text("${h.id} - ${h.nama}") }, onClick = {
                                selectedHeader.value = h
                                headerExpanded = false
                                kodeSuffix.value = ""
                                focusKode.requestFocus()
                            })
                        }
                    }
                }
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // This shows only the header id next to the suffix and is empty while no
                    // header is chosen.
                    CustomInput(
                        value = selectedHeader.value?.id?.toString() ?: "",
                        onValueChange = {},
                        label = "Header",
                        modifier = Modifier.width(100.dp),
                        readOnly = true,
                        description = "ID header akun (otomatis)"
                    )
                    // The suffix is stored exactly as typed, with no filtering in this field.
                    CustomInput(
                        value = kodeSuffix.value,
                        onValueChange = {
                            kodeSuffix.value = it
                        },
                        label = "Suffix (4 digit)",
                        modifier = Modifier
                            .weight(1f)
                            .focusRequester(focusKode)
                            .onKeyEvent {
                                if (it.type == KeyEventType.KeyDown && it.key == Key.F6) {
                                    showListDialog.value = true
                                    true
                                } else false
                            },
                        keyboardOptions = KeyboardOptions(
                            keyboardType = KeyboardType.Number,
                            imeAction = ImeAction.Next
                        ),
                        keyboardActions = KeyboardActions(onNext = {
                            scope.launch {
                                // enterKodeBiaya is awaited before focus moves, so the name field
                                // already holds whatever it loaded. If it throws, focus stays on
                                // the suffix field.
                                enterKodeBiaya()
                                focusNama.requestFocus()
                            }
                        }),
                        description = "Masukkan suffix 4 digit untuk kode biaya"
                    )
                }
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // A null name shows as empty. Each edit replaces biayaItem with a copy carrying
                // the new name.
                CustomInput(
                    value = biayaItem.value.nama ?: "",
                    onValueChange = { biayaItem.value = biayaItem.value.copy(nama = it) },
                    label = "Nama Alias (opsional)",
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusNama),
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { scope.launch { saveBiaya() } }),
                    description = "Nama alias biaya untuk referensi"
                )
                Spacer(Modifier.height(24.dp))
                // Both buttons get equal width. BATAL leaves edit mode, sets idBiayaForm to 0,
                // clears the header and suffix, and returns focus to the suffix field. It does not
                // touch biayaItem.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp), // Jeda antar tombol
                    verticalAlignment = Alignment.Top
                ) {
                    // Tombol Simpan/Update
                    CustomButton(
                        text = if (isEdit.value) "UPDATE" else "SIMPAN",
                        icon = if (isEdit.value) Icons.Default.Edit else Icons.Outlined.CheckCircle,
                        modifier = Modifier.weight(1f),
                        onClick = { scope.launch { saveBiaya() } },
                        description = "Simpan data biaya ke database"
                    )

                    // Tombol Batal
                    CustomButton(
                        text = "BATAL",
                        icon = Icons.Default.Cancel,
                        modifier = Modifier.weight(1f),
                        variant = CustomButtonVariant.Neutral,
                        containerColor = MaterialTheme.colorScheme.error,
                        onClick = {
                            isEdit.value = false
                            idBiayaForm.value = 0
                            selectedHeader.value = null
                            kodeSuffix.value = ""
                            focusKode.requestFocus()
                        },
                        description = "Batalkan dan reset form"
                    )
                }
                // HAPUS appears only in edit mode and only opens the confirmation. Deletion runs
                // from the dialog.
                if (isEdit.value) {
                    Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                    CustomButton(
                        text = "HAPUS",
                        icon = Icons.Default.Delete,
                        variant = CustomButtonVariant.Danger,
                        onClick = { showDeleteConfirm.value = true },
                        modifier = Modifier.fillMaxWidth(),
                        containerColor = MaterialTheme.colorScheme.error,
                        description = "Hapus data biaya dari database"
                    )
                }
                // The dialog closes right after deleteBiaya is launched, without waiting for it to
                // finish, so it closes whether or not the delete succeeds.
                if (showDeleteConfirm.value) {
                    CustomDialog(
                        title = "Hapus Biaya?",
                        message = "Yakin ingin menghapus biaya ini?",
                        confirmText = "HAPUS",
                        dismissText = "BATAL",
                        buttonCount = 2,
                        type = DialogType.QUESTION,
                        onConfirm = {
                            scope.launch { deleteBiaya() }; showDeleteConfirm.value = false
                        },
                        onDismiss = { showDeleteConfirm.value = false }
                    )
                }
            }
            // The list is drawn beside the form only when the screen is wide, using the 0.6 weight
            // that pairs with the form's 0.4.
            if (isWideScreen.value) {
                Spacer(Modifier.width(32.dp))
                BiayaListSection(
                    isWideScreen = isWideScreen,
                    urutKey = urutKey,
                    urutNaik = urutNaik,
                    searchText = searchText,
                    filteredBiaya = filteredBiaya,
                    terapkanBiayaKeForm = terapkanBiayaKeForm,
                    showListDialog = showListDialog,
                    modifier = Modifier
                        .weight(0.6f)
                        .fillMaxHeight()
                )
            }
        }
        // The colour is read from toastLevel when the snackbar is drawn, so toastLevel must be set
        // before a message is shown. WARNING and ERROR share errorContainer. The when is
        // exhaustive, so any new ToastLevel must be added here.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp),
            snackbar = { dataSnackbar ->
                val warnaToast = when (toastLevel.value) {
                    ToastLevel.INFO -> MaterialTheme.colorScheme.secondaryContainer
                    ToastLevel.SUCCESS -> MaterialTheme.colorScheme.tertiaryContainer
                    ToastLevel.WARNING, ToastLevel.ERROR -> MaterialTheme.colorScheme.errorContainer
                }
                Snackbar(snackbarData = dataSnackbar, containerColor = warnaToast)
            }
        )
    }
}
