/*
 * Shows the restaurant table master list and lets the user add, edit, search, sort and delete
 * tables. Rows come from the MejaDao into `listMeja`, and search text and sort choice turn them
 * into `filtered`. On desktop layouts the whole state goes to `MejaWorkspaceView` as values plus
 * setter callbacks. Otherwise the screen draws its own grid, a form bottom sheet and a
 * delete-confirm sheet. Both paths share one `simpanMeja` routine and reload the list after every
 * save or delete.
 */
package snr.keikopos.feature.master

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
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import java.util.UUID
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomOutlinedButton
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import snr.keikopos.global.CustomInput
import androidx.compose.material3.ExposedDropdownMenuBox

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MejaScreen(onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val isWideScreen by AppViewportState.isWideScreenState()
    val snackbarHostState = remember { SnackbarHostState() }
    // The level is kept as a state object so it can be handed to `saveMeja`, which may write
    // Danger into it. The delegated `toastLevel` below reads and writes that same object, which is
    // how the caller sees the result.
    val toastLevelState = remember { mutableStateOf(ToastLevel.Info) }
    var toastLevel by toastLevelState

    BackHandler { onBack() }

    // The DAO is looked up once per composition lifetime and keys the remembered load and save
    // lambdas, so they are not rebuilt on every recomposition.
    val mejaDao = remember { DatabaseHelper.getDatabase().mejaDao() }
    val listMeja = remember { mutableStateOf<List<MejaEntity>>(emptyList()) }
    val searchText = remember { mutableStateOf("") }
    // Any key not matched in the sort `when` below falls back to sorting by nomor, the same as
    // this default.
    val urutKey = remember { mutableStateOf("nomor") }
    val urutNaik = remember { mutableStateOf(true) }

    // ── Form state ──
    val showForm = remember { mutableStateOf(false) }
    // A null `editItem` means the form is creating a new table; a non-null value is the table
    // being edited and drives the "Edit Meja" title.
    val editItem = remember { mutableStateOf<MejaEntity?>(null) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // `deleteTarget` is paired with `showDeleteConfirm`. The mobile confirm sheet appears only
    // when both are set, and every cancel or confirm path clears both.
    val deleteTarget = remember { mutableStateOf<MejaEntity?>(null) }
    val formNomor = remember { mutableStateOf("") }
    val formNama = remember { mutableStateOf("") }
    val formKapasitas = remember { mutableStateOf("4") }
    val formLokasi = remember { mutableStateOf("INDOOR") }
    val focusNomor = remember { FocusRequester() }
    val focusNama = remember { FocusRequester() }

    // Replaces `listMeja` with a fresh `selectAll()` rather than patching it. Every write path
    // calls this afterwards so the grid matches the database.
    val loadData: suspend () -> Unit = remember(mejaDao) { suspend { listMeja.value = mejaDao.selectAll() } }
    // Does the first load when the screen enters composition. `LaunchedEffectIsyarat` on the next
    // line also calls `loadData`.
    LaunchedEffect(Unit) { loadData() }
    LaunchedEffectIsyarat { loadData() }

    // ── Filter Logic ──
    val filtered = remember(searchText.value, listMeja.value, urutKey.value, urutNaik.value) {
        // A blank or whitespace-only query shows everything. Otherwise a table matches when the
        // query appears, ignoring case, in either nomor or nama. For example, "a1" matches nomor
        // "A1" and "A10".
        val tersaring = if (searchText.value.isBlank()) listMeja.value
            else listMeja.value.filter {
                it.nomor.contains(searchText.value, ignoreCase = true) ||
                it.nama.contains(searchText.value, ignoreCase = true)
            }
        // Sorting is always ascending here. Nomor and nama compare as text, so nomor "10" sorts
        // before "2".
        val hasil = when(urutKey.value) {
            "nama" -> tersaring.sortedBy { it.nama }
            "kapasitas" -> tersaring.sortedBy { it.kapasitas }
            "lokasi" -> tersaring.sortedBy { it.lokasi }
            "status" -> tersaring.sortedBy { it.status }
            else -> tersaring.sortedBy { it.nomor }
        }
        // Descending order is produced by reversing the ascending result.
        if (urutNaik.value) hasil else hasil.reversed()
    }

    // ── Simpan Logic ──
    val simpanMeja: suspend () -> Unit = remember(mejaDao, loadData) {
        // The labelled lambda lets the validation and Danger checks leave early with
        // `return@simpan` without leaving the remembered block.
        suspend simpan@{
            // A blank nomor or nama stops the save before the DAO is touched and shows a Danger
            // snackbar.
            if (formNomor.value.isBlank() || formNama.value.isBlank()) {
                toastLevel = ToastLevel.Danger
                snackbarHostState.showSnackbar("Nomor dan Nama wajib diisi")
                return@simpan
            }
            // saveMeja keeps the number unique among live tables (a deleted table's row is reused)
            // and marks a refused number Danger; anything else is saved.
            toastLevel = ToastLevel.Info
            saveMeja(mejaDao, loadData, editItem, formNomor, formNama, formKapasitas, formLokasi, snackbarHostState, toastLevelState, showForm)
            // Setting Info just before the call means any Danger seen here came from `saveMeja`
            // itself, not from an earlier failed attempt. In that case `saveMeja` has already
            // reported the problem, so the success snackbar is skipped.
            if (toastLevel == ToastLevel.Danger) return@simpan
            toastLevel = ToastLevel.Success
            snackbarHostState.showSnackbar("Meja disimpan")
        }
    }

    // Chooses between the workspace view and the mobile layout. Both share the same state holders,
    // so switching layouts keeps the form contents.
    val pakaiWorkspaceErp = CommonUiDimens.isDesktopLayoutActive()
    // ── DESKTOP WORKSPACE MODE ──
    if (pakaiWorkspaceErp) {
        // Arguments are positional, so their order must match `MejaWorkspaceView`'s parameters.
        // The two reset lambdas put the form back to the same defaults as the initial state ("4",
        // "INDOOR").
        MejaWorkspaceView(
            filtered,
            searchText.value,
            { searchText.value = it },
            { editItem.value = null; formNomor.value = ""; formNama.value = ""; formKapasitas.value = "4"; formLokasi.value = "INDOOR" },
            { meja -> editItem.value = meja; formNomor.value = meja.nomor; formNama.value = meja.nama; formKapasitas.value = "${meja.kapasitas}"; formLokasi.value = meja.lokasi },
            { scope.launch { simpanMeja() } },
            { editItem.value = null; formNomor.value = ""; formNama.value = ""; formKapasitas.value = "4"; formLokasi.value = "INDOOR" },
            { editItem.value?.let { deleteTarget.value = it; showDeleteConfirm.value = true } },
            {
                // The steps are ordered delete, reload, then clear the dialog and form. The
                // deleted table is gone from the list before the selection is dropped. The row is
                // deleted through `softDelete` with its id.
                scope.launch {
                    deleteTarget.value?.let { mejaDao.softDelete(it.id) }
                    loadData()
                    showDeleteConfirm.value = false
                    deleteTarget.value = null
                    editItem.value = null; formNomor.value = ""; formNama.value = ""; formKapasitas.value = "4"; formLokasi.value = "INDOOR"
                }
            },
            { showDeleteConfirm.value = false; deleteTarget.value = null },
            editItem.value,
            formNomor.value,
            { formNomor.value = it },
            formNama.value,
            { formNama.value = it },
            formKapasitas.value,
            { formKapasitas.value = it },
            formLokasi.value,
            { formLokasi.value = it },
            showDeleteConfirm.value,
            snackbarHostState,
            toastLevel,
            Modifier.fillMaxSize()
        )
    } else {
        // ── MOBILE MODE (Dialog Bottom Sheet) ──
        if (showDeleteConfirm.value && deleteTarget.value != null) {
            // On wide screens the sheet takes 0.35 of the height, and on narrow ones 0.85.
            CommonResponsiveSheet(
                isVisible = true,
                onDismiss = { showDeleteConfirm.value = false; deleteTarget.value = null },
                sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                isWideScreen = isWideScreen,
                heightFraction = if (isWideScreen) 0.35f else 0.85f
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text("Hapus Meja?")
                    Spacer(Modifier.height(CommonUiDimens.spacingSm))
                    // The `!!` relies on the enclosing check that `deleteTarget` is non-null when
                    // this sheet is composed.
                    Text("Meja Nomor ${deleteTarget.value!!.nomor} - ${deleteTarget.value!!.nama} akan dihapus secara permanen.")
                    Spacer(Modifier.height(CommonUiDimens.spacingMd))
                    CustomButton("Hapus", {
                        scope.launch {
                            // Unlike the workspace delete, this path clears only the dialog state
                            // and leaves the form fields as they were.
                            deleteTarget.value?.let { mejaDao.softDelete(it.id) }
                            loadData(); showDeleteConfirm.value = false; deleteTarget.value = null
                        }
                    }, Modifier.fillMaxWidth())
                    Spacer(Modifier.height(CommonUiDimens.spacingMd))
                    CustomButton("Batal", { showDeleteConfirm.value = false; deleteTarget.value = null }, Modifier.fillMaxWidth())
                    Spacer(Modifier.height(CommonUiDimens.spacingMd))
                }
            }
        }

        // Dismissing the sheet clears `editItem` but keeps the typed fields. "+ Tambah Meja"
        // resets them before reopening.
        if (showForm.value) {
            CommonFormSheet(
                visible = true,
                onDismiss = { showForm.value = false; editItem.value = null },
                title = if (editItem.value != null) "Edit Meja" else "Tambah Meja",
                sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                isWide = isWideScreen
            ) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
                    OutlinedTextField(formNomor.value, { formNomor.value = it }, Modifier.weight(1f), label = { Text("Nomor Meja") }, singleLine = true)
                    // On wide screens the name field gets twice the width of the number field; on
                    // narrow screens they split evenly.
                    OutlinedTextField(formNama.value, { formNama.value = it }, Modifier.weight(if (isWideScreen) 2f else 1f), label = { Text("Nama Meja") }, singleLine = true)
                }
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingMd)) {
                    // Kapasitas is edited as free text and starts as "4". It stays a string in
                    // this screen and is passed as a state object to `saveMeja`.
                    OutlinedTextField(formKapasitas.value, { formKapasitas.value = it }, Modifier.weight(1f), label = { Text("Kapasitas") }, singleLine = true)
                    OutlinedTextField(formLokasi.value, { formLokasi.value = it }, Modifier.weight(if (isWideScreen) 2f else 1f), label = { Text("Lokasi") }, singleLine = true)
                }
                Spacer(Modifier.height(CommonUiDimens.spacingMd))
                // The save runs in the screen's coroutine scope. `showForm` is passed to
                // `saveMeja`, and this button does not close the sheet itself.
                CustomButton("Simpan", {
                    scope.launch { simpanMeja() }
                }, Modifier.fillMaxWidth())
            }
        }

        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // On wide screens the content column is limited to 60% of the width and centred at the
            // top of the Box.
            Column(
                modifier = Modifier.then(if (isWideScreen) Modifier.fillMaxWidth(0.60f) else Modifier.fillMaxWidth()).align(Alignment.TopCenter),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                CommonTopAppBar(title = "Meja", subtitle = "Manajemen meja restoran", onBack = onBack, actions = {})
                Row(modifier = Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    // Resets every form field and the edit target before showing the sheet, so the
                    // sheet always opens empty for a new table.
                    CustomButton(
                        "+ Tambah Meja",
                        { editItem.value = null; formNomor.value = ""; formNama.value = ""; formKapasitas.value = "4"; formLokasi.value = "INDOOR"; showForm.value = true },
                        Modifier.weight(1f)
                    )
                }

                Spacer(Modifier.height(CommonUiDimens.spacingSm))

                Column(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = CommonUiDimens.spacingMd),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Baris cari & urut
                    BarisCariUrut(
                        isWideScreen,
                        listOf("nomor" to "Nomor", "nama" to "Nama", "kapasitas" to "Kapasitas", "lokasi" to "Lokasi", "status" to "Status"),
                        urutKey.value,
                        { urutKey.value = it },
                        urutNaik.value,
                        { urutNaik.value = it }
                    ) { modifier ->
                        OutlinedTextField(
                            value = searchText.value,
                            onValueChange = { searchText.value = it },
                            modifier = modifier,
                            singleLine = true
                        )
                    }
                }

                Spacer(Modifier.height(CommonUiDimens.spacingSm))

                // ── Grid Meja ──
                val gridCells = if (isWideScreen) GridCells.Adaptive(120.dp) else GridCells.Adaptive(100.dp)
                // Adaptive cells fit as many columns as the width allows at a minimum of 100dp, or
                // 120dp on wide screens, with at least one column.
                LazyVerticalGrid(
                    columns = gridCells,
                    contentPadding = PaddingValues(horizontal = CommonUiDimens.spacingMd),
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                    horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm),
                ) {
                    // The item content gets the state holders themselves rather than their values,
                    // so it can write to the form, edit and delete state shared with this screen.
                    // `MejaItemContent(...)` returns a function, which is invoked with the grid
                    // item scope and the index.
                    items(filtered.size) { i ->
                        MejaItemContent(filtered, editItem, formNomor, formNama, formKapasitas, formLokasi, showForm, deleteTarget, showDeleteConfirm)(this, i)
                    }
                }
            }

            // The snackbar colour follows `toastLevel` at display time: Danger uses the error
            // container colour, and every other level uses the default.
            SnackbarHost(hostState = snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter).padding(CommonUiDimens.spacingMd)) { data ->
                Snackbar(
                    snackbarData = data,
                    containerColor = if (toastLevel == ToastLevel.Danger) MaterialTheme.colorScheme.errorContainer else SnackbarDefaults.color
                )
            }
        }
    }
}
