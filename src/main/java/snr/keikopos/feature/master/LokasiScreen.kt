/*
 * Maintains the list of stock locations through a code-and-name form, a searchable and sortable
 * list, and save and delete calls on LokasiRepository. loadData fills listLokasi. An effect
 * filters and sorts that list into filteredLokasi, which LokasiListSection renders. Picking a row
 * copies it into lokasiItem and sets isEdit, which locks the code field and enables deletion.
 * Saving or deleting triggers a master sync, reloads the list and resets the form, in that order.
 * Before the delete confirmation appears, the number of stock rows for the location is fetched
 * into jumlahStokLokasi. On wide screens the list sits beside the form; otherwise it opens in a
 * sheet controlled by showListDialog.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import snr.keikopos.services.BackgroundSyncManager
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
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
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
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineStart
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
import snr.keikopos.models.LokasiModel
import snr.keikopos.shared.repository.KodeSudahDipakaiException
import snr.keikopos.shared.repository.LokasiRepository

/**
 * Returns the flag's value at the moment of the call; it is suspend, so it can only be called from
 * coroutines such as the saved-snackbar path.
 */
private suspend fun readLokasiIsEdit(isEdit: MutableState<Boolean>) = isEdit.value

private suspend fun showDeleteErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    e: Exception,
) {
    // A null exception message shows as "null".
    snackbarHostState.showSnackbar("Error Delete: ${e.message}")
}

private suspend fun showLokasiDeletedSnackbar(
    snackbarHostState: SnackbarHostState,
    jumlahStok: Int,
) {
    // A positive count means stock rows were cleared along with the location; zero or negative
    // gives the plain deletion message.
    val msg = if (jumlahStok > 0) {
        "Lokasi dihapus · $jumlahStok baris stok dibersihkan"
    } else {
        "Data berhasil dihapus"
    }
    snackbarHostState.showSnackbar(msg)
}

/**
 * A plain, non-suspending call, so callers continue at once to reload and reset without waiting
 * for the sync.
 */
private fun syncMasterData() {
    BackgroundSyncManager.triggerMasterSync()
}

private suspend fun showLokasiSavedSnackbar(
    snackbarHostState: SnackbarHostState,
    isEdit: MutableState<Boolean>,
) {
    // The edit flag is read when the snackbar is built, so it picks update versus save wording.
    val msg = if (readLokasiIsEdit(isEdit)) "Data berhasil diupdate" else "Data berhasil disimpan"
    // showSnackbar suspends until the snackbar is dismissed or times out, which is why the success
    // paths launch these helpers in their own coroutine.
    snackbarHostState.showSnackbar(msg)
}

/**
 * Reads the state at call time; when called during composition, the caller recomposes when the
 * width class changes.
 */
internal fun lokasiIsWideScreen(isWideScreen: State<Boolean>): Boolean = isWideScreen.value

internal fun setLokasiShowListDialog(showListDialog: MutableState<Boolean>, v: Boolean) { showListDialog.value = v }

internal fun setLokasiJumlahStokLokasi(jumlahStokLokasi: MutableState<Int>, v: Int) { jumlahStokLokasi.value = v }

internal fun setLokasiShowDeleteConfirm(showDeleteConfirm: MutableState<Boolean>, v: Boolean) { showDeleteConfirm.value = v }

/**
 * Master lokasi stok (cabang/gudang/outlet): form kode + nama dan daftar lokasi (di samping form
 * pada layar lebar, di lembar daftar F5 pada layar sempit). Menghapus lokasi ikut membersihkan
 * baris stok lokasi itu; jumlahnya ditampilkan sebelum konfirmasi.
 */
@Composable
fun LokasiScreen(onBack: () -> Any?) {
    // Coroutines launched on this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val switcher = LocalRepositorySwitcher.current
    // The repository is fetched again only when the switcher changes, and loadData is remembered
    // on lokasiRepo so it follows the same repository.
    val lokasiRepo: LokasiRepository = remember(switcher) { switcher.lokasiRepository }
    val isWideScreen = AppViewportState.isWideScreenState()
    val snackbarHostState = remember { SnackbarHostState() }
    // One shared level read by the snackbar host when it renders, so every path sets it just
    // before showing its message.
    val toastLevel = remember { mutableStateOf(ToastLevel.Info) }

    val listLokasi = remember { mutableStateOf<List<LokasiModel>>(emptyList()) }
    // Written only by the filtering effect below; the list UI reads this, never listLokasi
    // directly.
    val filteredLokasi = remember { mutableStateOf<List<LokasiModel>>(emptyList()) }
    val searchText = remember { mutableStateOf("") }
    // Holds "kode" or "nama"; any other value falls back to sorting by code.
    val urutKey = remember { mutableStateOf("kode") }
    val urutNaik = remember { mutableStateOf(true) }
    // Blank model with isEdit false means the form is entering a new location.
    val lokasiItem = remember { mutableStateOf(LokasiModel("", "", "")) }
    val isEdit = remember { mutableStateOf(false) }
    val showListDialog = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // Stock row count shown in the delete dialog, filled by hitungStokLokasiDanTampilkan before
    // the dialog opens.
    val jumlahStokLokasi = remember { mutableIntStateOf(0) }
    val focusKode = remember { FocusRequester() }
    val focusNama = remember { FocusRequester() }

    // A failed load keeps the previous list, logs the error and shows a Danger toast; the snackbar
    // is launched separately, so loadData returns without waiting and the callers' resetForm still
    // runs.
    val loadData: suspend () -> Unit = remember(lokasiRepo) {
        {
            try {
                listLokasi.value = lokasiRepo.getLokasiList()
            } catch (e: Exception) {
                println("Error loading lokasi: ${e.message}")
                toastLevel.value = ToastLevel.Danger
                scope.launch { snackbarHostState.showSnackbar("Error Load: ${e.message}") }
            }
        }
    }

    // Reruns on any change to the search text, source list or sort settings, cancelling a run
    // still in progress. Example: " tk " trims to "tk" and keeps rows whose kode or nama contains
    // it in any case; a null nama is matched as an empty string.
    LaunchedEffect(searchText.value, listLokasi.value, urutKey.value, urutNaik.value) {
        val q = searchText.value.trim()
        val tersaring = if (q.isEmpty()) listLokasi.value else listLokasi.value.filter {
            it.kode.contains(q, ignoreCase = true) || (it.nama ?: "").contains(q, ignoreCase = true)
        }
        val urut = tersaring.sortedWith(if (urutKey.value == "nama") LokasiNamaComparator<LokasiModel>() else LokasiKodeComparator<LokasiModel>())
        // Descending order is the ascending result reversed, so rows that compare equal also swap
        // order.
        filteredLokasi.value = if (urutNaik.value) urut else urut.reversed()
    }

    // Not suspend, so the BARU button can use it directly; the code field regains focus only when
    // a hardware keyboard is present.
    val resetForm: () -> Unit = {
        isEdit.value = false
        lokasiItem.value = LokasiModel("", "", "")
        if (AppViewportState.isHardwareKeyboardAvailable()) fokusAman(focusKode)
    }

    // Loads the whole model, including its id, and switches to edit mode, which makes the code
    // field read-only and the delete button active.
    val terapkanLokasiKeForm: (LokasiModel) -> Unit = { item ->
        lokasiItem.value = item
        isEdit.value = true
    }

    // Kode yang diketik dicari di daftar: ada = buka untuk diedit, tidak ada = lokasi baru.
    val enterKodeLokasi: suspend () -> Unit = {
        val kode = lokasiItem.value.kode.trim()
        val ada = listLokasi.value.firstOrNull { it.kode.equals(kode, ignoreCase = true) }
        if (ada != null) terapkanLokasiKeForm(ada) else {
            // Example: the field holds "TK" and the list has "tk": that row is loaded for editing.
            // With no match, the form stays in new mode.
            isEdit.value = false
            // Keeps any nama already typed, stores the trimmed code and clears the id.
            lokasiItem.value = lokasiItem.value.copy(id = "", kode = kode)
        }
        fokusAman(focusNama)
    }

    // A blank kode or a null or blank nama stops here with a Warning and no repository call; for
    // example, a nama of "   " counts as blank.
    val saveLokasi: suspend () -> Unit = {
        val item = lokasiItem.value
        if (item.kode.isBlank() || item.nama.isNullOrBlank()) {
            toastLevel.value = ToastLevel.Warning
            snackbarHostState.showSnackbar("Kode dan nama lokasi harus diisi")
        } else {
            try {
                // Only nama is trimmed here; kode is saved as held in the form, upper-cased by the
                // input and trimmed only if the Next action ran.
                lokasiRepo.saveLokasi(item.copy(nama = item.nama.trim()))
                toastLevel.value = ToastLevel.Success
                // The message reads the edit flag at once, before the form is reset below.
                scope.launch(start = CoroutineStart.UNDISPATCHED) { showLokasiSavedSnackbar(snackbarHostState, isEdit) }
                // loadData catches its own failures, so a failed reload still lets resetForm clear
                // the form after a successful save.
                syncMasterData()
                loadData()
                resetForm()
            } catch (e: KodeSudahDipakaiException) {
                toastLevel.value = ToastLevel.Warning
                snackbarHostState.showSnackbar("Kode lokasi ${e.kode} sudah dipakai ${e.namaPemegang ?: "lokasi lain"}")
            } catch (e: Exception) {
                toastLevel.value = ToastLevel.Danger
                snackbarHostState.showSnackbar("Error Save: ${e.message}")
            }
        }
    }

    // Deletes the location currently in the form; the repository returns the number of stock rows
    // cleared, which feeds the success message.
    val deleteLokasi: suspend () -> Unit = {
        try {
            val jumlah = lokasiRepo.deleteLokasi(lokasiItem.value)
            toastLevel.value = ToastLevel.Success
            // Launched separately so the reload and reset are not held until the snackbar closes;
            // the message does not read isEdit, so the default start is enough here.
            scope.launch { showLokasiDeletedSnackbar(snackbarHostState, jumlah) }
            syncMasterData()
            loadData()
            resetForm()
        } catch (e: Exception) {
            toastLevel.value = ToastLevel.Danger
            // On failure the snackbar is awaited in place, because nothing else follows and the
            // form keeps the location.
            showDeleteErrorSnackbar(snackbarHostState, e)
        }
    }

    // The initial list load runs through LaunchedEffectIsyarat with loadData as its block.
    LaunchedEffectIsyarat { loadData() }
    // Keyed on Unit, so it runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        if (AppViewportState.isHardwareKeyboardAvailable()) fokusAman(focusKode)
    }

    // One list block shared by the wide-screen side column and the sheet, so both show the same
    // search, sort and selection state.
    val daftar: @Composable ColumnScope.() -> Unit = {
        LokasiListSection(urutKey, urutNaik, searchText, filteredLokasi, terapkanLokasiKeForm, isWideScreen, showListDialog)
    }

    if (showListDialog.value) {
        // Visibility is decided by the surrounding if, so isVisible is fixed to true and
        // dismissing clears showListDialog.
        CommonResponsiveSheet(
            isVisible = true,
            onDismiss = { showListDialog.value = false },
            isWideScreen = isWideScreen.value,
        ) {
            Column(Modifier.padding(16.dp)) { daftar() }
        }
    }

    if (showDeleteConfirm.value) {
        // Example: with a count of 3, the message ends with "3 baris stok di lokasi ini ikut
        // dibersihkan."; with 0, nothing is appended.
        val jumlah = jumlahStokLokasi.intValue
        // Confirming closes the dialog first, then launches the deletion through
        // DeleteLokasiAction wrapping deleteLokasi.
        CustomDialog(
            title = "Hapus Lokasi?",
            message = "Yakin ingin menghapus lokasi ${lokasiItem.value.kode}?" +
                if (jumlah > 0) " $jumlah baris stok di lokasi ini ikut dibersihkan." else "",
            onConfirm = { showDeleteConfirm.value = false; scope.launch(block = DeleteLokasiAction(deleteLokasi)) },
            onDismiss = { showDeleteConfirm.value = false },
            confirmText = "HAPUS",
            dismissText = "BATAL",
            type = DialogType.QUESTION,
        )
    }

    // onKeyEvent on the outer Box sees a key only after the focused child has not consumed it;
    // Escape on KeyDown calls onBack and consumes the event.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onKeyEvent { e ->
                if (e.type == KeyEventType.KeyDown && e.key == Key.Escape) { onBack(); true } else false
            }
    ) {
        Column(Modifier.fillMaxSize()) {
            CommonTopAppBar(
                title = "Data Lokasi",
                subtitle = "Cabang, gudang dan outlet stok",
                onBack = { onBack() },
                actions = ComposableSingletonsLokasiScreen.helpActions,
            )
            Row(Modifier.fillMaxSize()) {
                // The form takes 0.45 of the width beside the list's 0.55 on wide screens, and the
                // full width otherwise.
                CommonSurfaceCard(
                    modifier = Modifier
                        .weight(if (isWideScreen.value) 0.45f else 1f)
                        .fillMaxHeight()
                        .padding(CommonUiDimens.spacingXs),
                    contentPadding = 16.dp,
                ) {
                    // In edit mode typing is ignored and the field is read-only; new input is
                    // upper-cased, for example "tk01" becomes "TK01". The Next action launches the
                    // code lookup, and a preview key handler built from showListDialog runs before
                    // the field handles keys.
                    CustomInput(
                        value = lokasiItem.value.kode,
                        onValueChange = { if (!isEdit.value) lokasiItem.value = lokasiItem.value.copy(kode = it.uppercase()) },
                        label = "Kode Lokasi",
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(focusKode)
                            .onPreviewKeyEvent(F5KeyHandler1(showListDialog)),
                        readOnly = isEdit.value,
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        keyboardActions = KeyboardActions(onNext = { scope.launch(block = EnterKodeLokasiAction1(enterKodeLokasi)) }),
                        trailingIcon = {
                            CustomIconButton(
                                icon = Icons.AutoMirrored.Filled.List,
                                onClick = { showListDialog.value = true },
                                contentDescription = "Daftar lokasi (F5)",
                                tooltip = "Daftar lokasi (F5)",
                            )
                        },
                        supportingText = "Kode unik lokasi, contoh: TK",
                    )
                    Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                    // Every change passes through toProperCase, so the stored nama always has that
                    // casing; the Done action runs the same save as the save button.
                    CustomInput(
                        value = lokasiItem.value.nama ?: "",
                        onValueChange = { lokasiItem.value = lokasiItem.value.copy(nama = toProperCase(it)) },
                        label = "Nama Lokasi",
                        modifier = Modifier.fillMaxWidth().focusRequester(focusNama),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        keyboardActions = KeyboardActions(onDone = { scope.launch(block = SaveLokasiAction(saveLokasi)) }),
                        supportingText = "Nama cabang/gudang/outlet",
                    )
                    Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                    Row(horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)) {
                        // Clears the form back to new mode without touching the list or search.
                        CustomButton(
                            text = "BARU",
                            onClick = resetForm,
                            modifier = Modifier.weight(1f),
                            icon = Icons.Default.AddCircle,
                            tooltip = "Kosongkan form untuk lokasi baru",
                        )
                        // Label follows isEdit, but both labels run the same saveLokasi.
                        CustomButton(
                            text = if (isEdit.value) "UPDATE" else "SIMPAN",
                            onClick = { scope.launch(block = SaveLokasiAction(saveLokasi)) },
                            modifier = Modifier.weight(1f),
                            icon = Icons.Outlined.CheckCircle,
                            tooltip = "Simpan lokasi",
                        )
                        // Enabled only in edit mode, and the click checks isEdit again before
                        // starting.
                        CustomButton(
                            text = "HAPUS",
                            onClick = {
                                if (isEdit.value) scope.launch {
                                    // The count lambda reads lokasiItem when it is invoked, so it
                                    // uses the location open at that moment; the helper also
                                    // receives the dialog flag it opens.
                                    hitungStokLokasiDanTampilkan({ lokasiRepo.hitungStokLokasi(lokasiItem.value.kode) }, jumlahStokLokasi, showDeleteConfirm)
                                }
                            },
                            modifier = Modifier.weight(1f),
                            icon = Icons.Default.Delete,
                            enabled = isEdit.value,
                            variant = CustomButtonVariant.Danger,
                            tooltip = "Hapus lokasi ini beserta baris stoknya",
                        )
                    }
                }
                // The side list appears only on wide screens; narrow screens reach the list
                // through the sheet.
                if (isWideScreen.value) {
                    VerticalDivider()
                    Column(Modifier.weight(0.55f).fillMaxHeight().padding(16.dp)) { daftar() }
                }
            }
        }
        // Drawn last inside the Box, so it overlays the bottom of the content, and each snackbar
        // is styled with the current toastLevel.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
            snackbar = { data -> CustomToastSnackbar(data, toastLevel.value) },
        )
    }
}

/** Kolom grid lokasi: kode (badge) dan nama. */
private fun kolomLokasi(): List<DataGridColumn> = listOf(
    DataGridColumn("kode", "Kode", 1f),
    DataGridColumn("nama", "Nama", 2.5f),
)

/**
 * Maps a column key to its cell value; a null nama and any unknown key both give an empty string.
 */
private fun nilaiLokasi(item: LokasiModel, key: String): DataGridNilai = when (key) {
    "kode" -> DataGridNilai(item.kode)
    "nama" -> DataGridNilai(item.nama ?: "")
    else -> DataGridNilai("")
}

/** Cari/urut + daftar lokasi: grid di layout desktop, daftar baris di layout lain. */
@Composable
private fun ColumnScope.LokasiListSection(
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredLokasi: MutableState<List<LokasiModel>>,
    terapkanLokasiKeForm: (LokasiModel) -> Unit,
    isWideScreen: State<Boolean>,
    showListDialog: MutableState<Boolean>,
) {
    // The sort options use the keys "kode" and "nama", matching the values the filtering effect
    // compares.
    BarisCariUrut(
        isWideScreen = isWideScreen.value,
        opsiUrut = listOf("kode" to "Kode", "nama" to "Nama"),
        urutKey = urutKey.value,
        onUrutKeyChange = { urutKey.value = it },
        urutNaik = urutNaik.value,
        onToggleNaik = { urutNaik.value = it },
    ) { mod ->
        CustomInput(
            value = searchText.value,
            onValueChange = { searchText.value = it },
            label = "Cari Lokasi",
            modifier = mod,
            placeholder = "Kode atau nama...",
            leadingIcon = ComposableSingletonsLokasiScreen.searchIcon,
        )
    }
    Spacer(Modifier.height(8.dp))
    val daftar = filteredLokasi.value
    // The data grid is used only when the desktop layout is active and the platform is not
    // Android; every other case gets the row list.
    if (CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()) {
        // Remembered without keys, so the columns, id function and value function are built once;
        // the rows are passed again on each composition.
        val state = remember { DataGridState(kolomLokasi(), { l: LokasiModel -> l.id }, ::nilaiLokasi) }
        // A row click applies that row to the form through PilihLokasiDanTutup, which also
        // receives the width state and the sheet flag.
        DesktopDataGrid(
            state = state,
            rows = daftar,
            modifier = Modifier.fillMaxWidth().weight(1f),
            kosongJudul = "Belum ada lokasi",
            kosongDeskripsi = "Tambahkan lokasi lewat form.",
            onRowClick = { PilihLokasiDanTutup(terapkanLokasiKeForm, it, isWideScreen, showListDialog)() },
            renderSel = ComposableSingletonsLokasiScreen.cellContent,
        )
    } else {
        HorizontalDivider()
        // Rebuilt whenever the filtered list changes, so keys follow the current rows.
        val kunci = remember(daftar) { LokasiItemKey({ (it as LokasiModel).id }, daftar) }
        LazyColumn(Modifier.fillMaxWidth().weight(1f)) {
            // A row whose key function returns null falls back to its index as the key.
            items(
                count = daftar.size,
                key = { kunci(it) ?: it },
                contentType = LokasiItemContentType(LokasiItemDefaultType, daftar),
            ) { index ->
                val item = daftar[index]
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Uses the same cell renderer and column definitions as the grid, with weights
                    // 1 and 2.5 matching the grid widths.
                    Box(Modifier.weight(1f)) { ComposableSingletonsLokasiScreen.cellContent(item, kolomLokasi()[0]) }
                    Box(Modifier.weight(2.5f)) { ComposableSingletonsLokasiScreen.cellContent(item, kolomLokasi()[1]) }
                    CustomButton(
                        text = "Pilih",
                        onClick = PilihLokasiDanTutupKedua(terapkanLokasiKeForm, item, isWideScreen, showListDialog),
                        fillMaxWidth = false,
                    )
                }
                HorizontalDivider()
            }
            // The empty-state item is added only when the filtered list has no rows.
            if (daftar.isEmpty()) item(content = ComposableSingletonsLokasiScreen.emptyContent)
        }
    }
    // Counts the filtered rows, not the full list.
    Text(
        "${daftar.size} lokasi",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
