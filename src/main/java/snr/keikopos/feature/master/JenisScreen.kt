/*
 * Maintains jenis records (product categories) through a code-and-name form next to a searchable,
 * sortable list. The raw list from BarangRepository is held in listJenis. An effect derives
 * filteredJenis from that list plus the search text and sort settings, and JenisListSection
 * renders it as a desktop grid or as rows with a Pilih button. Pressing Next on the code looks it
 * up: a match loads the record into edit mode, which locks the code, and a miss starts a new
 * record. Save and delete go through the repository, reload the list, reset the form and report
 * through a snackbar coloured by toastLevel.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import snr.sollero.feature.master.runDeleteJenis
import snr.sollero.feature.master.runEnterKodeJenis
import snr.sollero.feature.master.runSaveJenisOnClick
import snr.sollero.feature.master.runSaveJenisOnSubmit
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomIconButton
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.ToastLevel
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.fokusAman
import snr.keikopos.global.toProperCase
import snr.keikopos.models.JenisModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.KodeSudahDipakaiException

/**
 * Master jenis (kategori) barang: form kode + nama dan daftar jenis (di samping form pada layar
 * lebar, di lembar daftar F5 pada layar sempit). Dengan [onResult] layar dipakai sebagai popup
 * "Tambah Jenis" dari form barang: jenis yang tersimpan dikirim ke sana.
 */
@Composable
fun JenisScreen(onBack: () -> Any?, onResult: ((JenisModel) -> Unit)? = null) {
    val scope = rememberCoroutineScope()
    val switcher = LocalRepositorySwitcher.current
    // The repository is looked up again only when the switcher instance changes, and loadData is
    // keyed on the same value.
    val barangRepo: BarangRepository = remember(switcher) { switcher.barangRepository }
    val isWideScreen = AppViewportState.isWideScreenState()
    val snackbarHostState = remember { SnackbarHostState() }
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }

    // listJenis is the unfiltered repository result; the form code lookup searches it, so a code
    // hidden by the current search is still found.
    val listJenis = remember { mutableStateOf<List<JenisModel>>(emptyList()) }
    val filteredJenis = remember { mutableStateOf<List<JenisModel>>(emptyList()) }
    val searchText = remember { mutableStateOf("") }
    // Any value other than "nama" sorts by code (see the comparator choice in the filter effect).
    val urutKey = remember { mutableStateOf("kode") }
    val urutNaik = remember { mutableStateOf(true) }
    // An empty id marks a record not yet stored; enterKodeJenis resets the id to "" whenever the
    // typed code matches nothing.
    val jenisItem = remember { mutableStateOf(JenisModel("", "", "")) }
    // isEdit makes the code field read-only, makes its onValueChange ignore input, switches the
    // save label to UPDATE, and enables HAPUS.
    val isEdit = remember { mutableStateOf(false) }
    val showListDialog = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val focusKode = remember { FocusRequester() }
    val focusNama = remember { FocusRequester() }

    // The level is set before the snackbar is launched because the SnackbarHost reads toastLevel
    // when it draws the message.
    val tampilkan: (String, ToastLevel) -> Unit = { msg, level ->
        toastLevel.value = level
        scope.launch { snackbarHostState.showSnackbar(msg) }
    }

    // On failure the previous list is kept and only a Danger toast is shown.
    val loadData: suspend () -> Unit = remember(barangRepo) {
        {
            try {
                listJenis.value = barangRepo.getJenisList()
            } catch (e: Exception) {
                tampilkan("Error loading jenis: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    // Reruns whenever the search text, the raw list or either sort setting changes. Example: a
    // search of " sp " trims to "sp" and keeps a row with code "SPR" or a name containing "Sp".
    // Whitespace-only text keeps the whole list.
    LaunchedEffect(searchText.value, listJenis.value, urutKey.value, urutNaik.value) {
        val q = searchText.value.trim()
        val tersaring = if (q.isEmpty()) listJenis.value else listJenis.value.filter {
            it.kode.contains(q, ignoreCase = true) || (it.nama ?: "").contains(q, ignoreCase = true)
        }
        val pembanding: Comparator<Any?> = if (urutKey.value == "nama") JenisNamaComparator<JenisModel>() else JenisKodeComparator<JenisModel>()
        val urut = tersaring.sortedWith(pembanding)
        // Descending order is the ascending result reversed, so rows that compare equal also swap
        // places.
        filteredJenis.value = if (urutNaik.value) urut else urut.reversed()
    }

    // The code field is only refocused when a hardware keyboard is present.
    val resetForm: () -> Unit = {
        isEdit.value = false
        jenisItem.value = JenisModel("", "", "")
        if (AppViewportState.isHardwareKeyboardAvailable()) fokusAman(focusKode)
    }

    // Loads an existing record as-is and enters edit mode, which locks its code.
    val terapkanJenisKeForm: (JenisModel) -> Unit = { item ->
        jenisItem.value = item
        isEdit.value = true
    }

    // Kode yang diketik dicari di daftar: ada = buka untuk diedit, tidak ada = jenis baru.
    val enterKodeJenis: suspend () -> Unit = {
        val kode = jenisItem.value.kode.trim()
        val ada = listJenis.value.firstOrNull { it.kode.equals(kode, ignoreCase = true) }
        if (ada != null) terapkanJenisKeForm(ada) else {
            // The typed name is kept; only the id is cleared and the code is stored trimmed.
            // Example: "SPR " with no match becomes a new record with code "SPR".
            isEdit.value = false
            jenisItem.value = jenisItem.value.copy(id = "", kode = kode)
        }
        fokusAman(focusNama)
    }

    // Both code and name must be non-blank; the name is trimmed before saving and the code is
    // saved as it stands in the form.
    val saveJenis: suspend () -> Unit = {
        val item = jenisItem.value
        if (item.kode.isBlank() || item.nama.isNullOrBlank()) {
            tampilkan("Kode dan nama jenis harus diisi", ToastLevel.Warning)
        } else {
            try {
                val tersimpan = barangRepo.saveJenis(item.copy(nama = item.nama.trim()))
                // The message is picked from isEdit before resetForm clears it.
                tampilkan(if (isEdit.value) "Data berhasil diupdate" else "Data berhasil disimpan", ToastLevel.Success)
                loadData()
                // In popup mode the record returned by saveJenis, not the form copy, is passed to
                // syncAndNotifyJenis with onResult; otherwise only the master sync is triggered.
                if (onResult != null) syncAndNotifyJenis(onResult, tersimpan) else BackgroundSyncManager.triggerMasterSync()
                resetForm()
            } catch (e: KodeSudahDipakaiException) {
                // A code already held by another record is reported with the holder's name, or
                // "jenis lain" when the exception carries none.
                tampilkan("Kode jenis ${e.kode} sudah dipakai ${e.namaPemegang ?: "jenis lain"}", ToastLevel.Warning)
            } catch (e: Exception) {
                tampilkan("Error Save: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    // Deletes the record currently in the form, then triggers sync, reloads and clears the form in
    // that order.
    val deleteJenis: suspend () -> Unit = {
        try {
            barangRepo.deleteJenis(jenisItem.value)
            tampilkan("Data berhasil dihapus", ToastLevel.Success)
            BackgroundSyncManager.triggerMasterSync()
            loadData()
            resetForm()
        } catch (e: Exception) {
            tampilkan("Error Delete: ${e.message}", ToastLevel.Danger)
        }
    }

    LaunchedEffectIsyarat { loadData() }
    // Initial focus goes to the code field only with a hardware keyboard, so touch devices do not
    // get an on-screen keyboard on entry.
    LaunchedEffect(Unit) {
        if (AppViewportState.isHardwareKeyboardAvailable()) fokusAman(focusKode)
    }

    // One list body serves both the side panel on wide screens and the sheet opened from the list
    // icon.
    val daftar: @Composable ColumnScope.() -> Unit = {
        JenisListSection(isWideScreen.value, urutKey, urutNaik, searchText, filteredJenis, terapkanJenisKeForm, isWideScreen, showListDialog)
    }

    if (showListDialog.value) {
        CommonResponsiveSheet(
            isVisible = true,
            onDismiss = { showListDialog.value = false },
            isWideScreen = isWideScreen.value,
        ) {
            Column(Modifier.padding(16.dp)) { daftar() }
        }
    }

    if (showDeleteConfirm.value) {
        // Confirming closes the dialog first, then runs the delete through runDeleteJenis in the
        // screen's scope.
        CustomDialog(
            title = "Hapus Jenis?",
            message = "Yakin ingin menghapus jenis ${jenisItem.value.kode}?",
            onConfirm = { showDeleteConfirm.value = false; scope.launch { runDeleteJenis(deleteJenis) } },
            onDismiss = { showDeleteConfirm.value = false },
            confirmText = "HAPUS",
            dismissText = "BATAL",
            type = DialogType.QUESTION,
        )
    }

    // Escape anywhere in the screen calls onBack and consumes the event; other keys pass through.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown && e.key == Key.Escape) { onBack(); true } else false
            }
    ) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(
                title = if (onResult != null) "Tambah Jenis" else "Data Jenis",
                subtitle = "Kategori barang",
                onBack = { onBack() },
                actions = ComposableSingletonsJenisScreen.lambda_1400214711,
            )
            Row(Modifier.fillMaxSize()) {
                // The form takes 45% of the width only when the side list is shown; in popup mode
                // or on narrow screens it fills the row, and the list is reached through the
                // sheet.
                CommonSurfaceCard(
                    modifier = Modifier
                        .weight(if (isWideScreen.value && onResult == null) 0.45f else 1f)
                        .fillMaxHeight()
                        .padding(CommonUiDimens.spacingXs),
                    contentPadding = 16.dp,
                ) {
                    CustomInput(
                        value = jenisItem.value.kode,
                        onValueChange = { if (!isEdit.value) jenisItem.value = jenisItem.value.copy(kode = it.uppercase()) },
                        label = "Kode Jenis",
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusKode)
                            .onPreviewKeyEvent(F5KeyHandler1(showListDialog)),
                        readOnly = isEdit.value,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(onNext = { scope.launch { runEnterKodeJenis(enterKodeJenis) } }),
                        trailingIcon = {
                            CustomIconButton(
                                icon = Icons.AutoMirrored.Filled.List,
                                onClick = { showListDialog.value = true },
                                contentDescription = "Daftar jenis (F5)",
                                tooltip = "Daftar jenis (F5)",
                            )
                        },
                        supportingText = "Kode unik jenis, contoh: SPR",
                    )
                    Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                    CustomInput(
                        value = jenisItem.value.nama ?: "",
                        onValueChange = { jenisItem.value = jenisItem.value.copy(nama = toProperCase(it)) },
                        label = "Nama Jenis",
                        modifier = Modifier.fillMaxWidth().focusRequester(focusNama),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { scope.launch { runSaveJenisOnSubmit(saveJenis) } }),
                        supportingText = "Nama jenis yang tampil di form barang",
                    )
                    Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                        CustomButton(
                            text = "BARU",
                            onClick = resetForm,
                            modifier = Modifier.weight(1f),
                            icon = Icons.Default.AddCircle,
                            tooltip = "Kosongkan form untuk jenis baru",
                        )
                        CustomButton(
                            text = if (isEdit.value) "UPDATE" else "SIMPAN",
                            onClick = { scope.launch { runSaveJenisOnClick(saveJenis) } },
                            modifier = Modifier.weight(1f),
                            icon = Icons.Outlined.CheckCircle,
                            tooltip = "Simpan jenis",
                        )
                        // Delete is offered only when the screen is not a popup for the product
                        // form.
                        if (onResult == null) {
                            CustomButton(
                                text = "HAPUS",
                                onClick = { if (isEdit.value) showDeleteConfirm.value = true },
                                modifier = Modifier.weight(1f),
                                icon = Icons.Default.Delete,
                                enabled = isEdit.value,
                                variant = CustomButtonVariant.Danger,
                                tooltip = "Hapus jenis ini",
                            )
                        }
                    }
                }
                // The side list appears only on wide screens outside popup mode, taking the
                // remaining 55%.
                if (isWideScreen.value && onResult == null) {
                    VerticalDivider()
                    Column(Modifier.weight(0.55f).fillMaxHeight().padding(16.dp)) { daftar() }
                }
            }
        }
        // The snackbar overlays the bottom of the whole screen, above both the form and the list.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
            snackbar = { data -> CustomToastSnackbar(data, toastLevel.value) },
        )
    }
}

/** Kolom grid jenis: kode (badge) dan nama. */
private fun kolomJenis(): List<DataGridColumn> = listOf(
    DataGridColumn("kode", "Kode", 1f),
    DataGridColumn("nama", "Nama", 2.5f),
)

/**
 * Maps a grid column key to the cell value; a null name shows as an empty string, and unknown keys
 * give an empty cell.
 */
private fun nilaiJenis(item: JenisModel, key: String): DataGridNilai = when (key) {
    "kode" -> DataGridNilai(item.kode)
    "nama" -> DataGridNilai(item.nama ?: "")
    else -> DataGridNilai("")
}

/** Cari/urut + daftar jenis: grid di layout desktop, daftar baris di layout lain. */
@Composable
private fun ColumnScope.JenisListSection(
    wide: Boolean,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredJenis: MutableState<List<JenisModel>>,
    terapkanJenisKeForm: (JenisModel) -> Unit,
    isWideScreen: androidx.compose.runtime.State<Boolean>,
    showListDialog: MutableState<Boolean>,
) {
    // The sort row reports the chosen key and direction; both write straight into the state that
    // the filter effect in JenisScreen watches.
    BarisCariUrut(
        isWideScreen = wide,
        opsiUrut = listOf("kode" to "Kode", "nama" to "Nama"),
        urutKey = urutKey.value,
        onUrutKeyChange = { urutKey.value = it },
        urutNaik = urutNaik.value,
        onToggleNaik = { urutNaik.value = it },
    ) { mod ->
        CustomInput(
            value = searchText.value,
            onValueChange = { searchText.value = it },
            label = "Cari Jenis",
            modifier = mod,
            placeholder = "Kode atau nama...",
            leadingIcon = ComposableSingletonsJenisScreen.lambda_464754129,
        )
    }
    Spacer(Modifier.height(8.dp))
    // The data grid is used only for an active desktop layout that is not Android; everything else
    // gets the lazy row list.
    if (CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()) {
        // The grid state is created once per composition of this section, with the two fixed
        // columns and the record id as the row key.
        val state = remember { DataGridState(kolomJenis(), { j: JenisModel -> j.id }, ::nilaiJenis) }
        DesktopDataGrid(
            state = state,
            rows = filteredJenis.value,
            modifier = Modifier.fillMaxWidth().weight(1f),
            kosongJudul = "Belum ada jenis",
            kosongDeskripsi = "Tambahkan jenis lewat form.",
            onRowClick = { JenisItemSelectAction(terapkanJenisKeForm, it, isWideScreen, showListDialog)() },
            renderSel = ComposableSingletonsJenisScreen.lambda_2016745500,
        )
    } else {
        HorizontalDivider()
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            // Rows are keyed by id, so ids in the list must be distinct for LazyColumn.
            items(filteredJenis.value, key = { it.id }) { item ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The same cell renderer as the grid draws code and name here, given the first
                    // and second column definitions.
                    Box(Modifier.weight(1f)) { ComposableSingletonsJenisScreen.lambda_2016745500(item, kolomJenis()[0]) }
                    Box(Modifier.weight(2.5f)) { ComposableSingletonsJenisScreen.lambda_2016745500(item, kolomJenis()[1]) }
                    CustomButton(
                        text = "Pilih",
                        onClick = JenisItemSelectActionAlt(terapkanJenisKeForm, item, isWideScreen, showListDialog),
                        fillMaxWidth = false,
                        variant = CustomButtonVariant.Primary,
                    )
                }
                HorizontalDivider()
            }
            // An empty result after filtering shows a placeholder item instead of a blank list.
            if (filteredJenis.value.isEmpty()) item(content = ComposableSingletonsJenisScreen.lambda_255718272)
        }
    }
    // The count is of the filtered rows, so it drops as the search narrows.
    Text(
        "${filteredJenis.value.size} jenis",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
