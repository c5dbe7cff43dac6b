/*
 * Lists workshop mechanics and lets the user search, sort, add, edit and delete them, with two
 * layouts chosen at runtime. In desktop layout it hands the sorted list and form fields to
 * MekanikWorkspaceView and reports errors in a snackbar; otherwise it shows a header, a search and
 * sort row, and then a data grid or a LazyColumn, with a bottom sheet form. Every edit goes
 * through MekanikViewModel (update with a field name, save, delete, openAdd, openEdit), and the
 * screen renders its state. Sorting happens locally in an effect, and a shared deleteTarget state
 * drives the confirm dialog in both layouts.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.MekanikEntity
import snr.keikopos.global.CommonFormSheet
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.DialogType
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.LocalHeaderSection
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.ui2.master.MekanikWorkspaceView
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Build
import androidx.compose.ui.text.input.ImeAction
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatNumber
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridTipe
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.MutableState
import snr.keikopos.global.CustomIconButton

/** Pilihan spesialisasi mekanik, dipisah "|". */
const val MEKANIK_SPESIALISASI_OPTIONS = "MESIN|KELISTRIKAN|BODY|UMUM"
/**
 * Splitting on "|" gives four entries in declaration order: MESIN, KELISTRIKAN, BODY, UMUM.
 */
val mekanikSpesialisasiList = MEKANIK_SPESIALISASI_OPTIONS.split("|")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MekanikScreen(onBack: () -> Unit, viewModel: MekanikViewModel = remember { MekanikViewModel() }) {
    // This runs once when the screen first enters composition, and the same load is also given to
    // LaunchedEffectIsyarat as its callback.
    LaunchedEffect(Unit) { viewModel.load() }
    LaunchedEffectIsyarat { viewModel.load() }
    // Keyed on viewModel, so a new view model disposes the old watchers first. stopDbWatchers runs
    // on dispose even when the layout was not desktop and the watchers were never started.
    DisposableEffect(viewModel) {
        if (CommonUiDimens.isDesktopLayoutActive()) viewModel.startDbWatchers()
        onDispose { viewModel.stopDbWatchers() }
    }
    val s = viewModel.state
    val isWide = CommonUiDimens.isWideScreen()
    val snackbarHostState = remember { SnackbarHostState() }
    var deleteTarget by remember { mutableStateOf<MekanikEntity?>(null) }
    val focusSearch = remember { FocusRequester() }
    val focusNama = remember { FocusRequester() }
    val focusTarif = remember { FocusRequester() }
    // Sort key and direction live only in this composable, so they reset to name ascending when
    // the screen leaves composition.
    var urutKey by remember { mutableStateOf("nama") }
    var urutNaik by remember { mutableStateOf(true) }
    // This holds a derived copy that the effect below fills. Until that effect first runs, the
    // list is empty even when s.mekanik already has rows.
    var sortedMekanik by remember { mutableStateOf<List<MekanikEntity>>(emptyList()) }

    // Susun ulang daftar tiap kali data, kunci urut, atau arah urut berubah
    LaunchedEffect(s.mekanik, urutKey, urutNaik) {
        // Any key not listed falls back to sorting by name. sortedBy is stable, and a null
        // spesialisasi sorts before any text when ascending. Descending reverses the whole result,
        // so ties also swap order: tarif 30000, 50000(a), 50000(b) ascending becomes 50000(b),
        // 50000(a), 30000.
        val sorted = when (urutKey) {
            "tarif" -> s.mekanik.sortedBy { it.tarifPerJam }
            "status" -> s.mekanik.sortedBy { it.status }
            "spesialisasi" -> s.mekanik.sortedBy { it.spesialisasi }
            else -> s.mekanik.sortedBy { it.nama }
        }
        sortedMekanik = if (urutNaik) sorted else sorted.reversed()
    }

    // showSnackbar suspends until the snackbar is dismissed, and only then is the toast cleared.
    // Clearing it to null lets the same message text trigger the effect again later. A new toast
    // arriving mid-show cancels and restarts the effect.
    LaunchedEffect(s.toast) { s.toast?.let { snackbarHostState.showSnackbar(it); viewModel.clearToast() } }

    // The desktop workspace replaces the header, the list and the bottom sheet. Only the snackbar
    // host is shared with the other branch.
    if (CommonUiDimens.isDesktopLayoutActive()) {
        // The inspector has no error line: a refused save shows its message as a snackbar.
        LaunchedEffect(s.error) { s.error?.let { snackbarHostState.showSnackbar(it) } }
        Box(Modifier.fillMaxSize()) {
        MekanikWorkspaceView(
            items = sortedMekanik,
            searchText = s.searchQuery,
            onSearchTextChange = { viewModel.onSearch(it) },
            onAdd = { viewModel.openAdd() },
            onSelect = { viewModel.openEdit(it) },
            onSave = { viewModel.save() },
            onReset = { viewModel.openAdd() },
            onRequestDelete = { if (s.editing != null) deleteTarget = s.editing!! },
            onConfirmDelete = { deleteTarget?.let { viewModel.delete(it) }; deleteTarget = null },
            onDismissDelete = { deleteTarget = null },
            showDeleteConfirm = deleteTarget != null,
            selected = s.editing,
            formNama = s.nama,
            onFormNamaChange = { viewModel.update("nama", it) },
            formSpesialisasi = s.spesialisasi,
            onFormSpesialisasiChange = { viewModel.update("spesialisasi", it) },
            formTarif = s.tarifPerJam,
            onFormTarifChange = { viewModel.update("tarifPerJam", it) },
            formStatus = s.status,
            onFormStatusChange = { viewModel.update("status", it) },
            modifier = Modifier.fillMaxSize(),
        )
        SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter).padding(12.dp))
        }
    } else {
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentAlignment = Alignment.TopStart) {
            Column(Modifier.fillMaxSize()) {
                LocalHeaderSection("Mekanik", "Data teknisi bengkel & tarif per jam", onBack)
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each pair is a sort key and its label; the keys must match the branches of
                    // the sort effect above, or they silently sort by name.
                    val urutOpsMekanik = listOf("nama" to "Nama", "tarif" to "Tarif", "status" to "Status", "spesialisasi" to "Spesialisasi")
                    // Receives the options, the current key and direction with their setters, and
                    // a slot that gets the modifier to put on the search field.
                    BarisCariUrut(isWide, urutOpsMekanik, urutKey, { urutKey = it }, urutNaik, { urutNaik = it }) { modifier ->
                        OutlinedTextField(
                            value = s.searchQuery,
                            onValueChange = { viewModel.onSearch(it) },
                            modifier = modifier.focusRequester(focusSearch),
                            singleLine = true,
                        )
                    }
                    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                        CustomButton("Tambah Mekanik", viewModel::openAdd, modifier = Modifier.widthIn(min = 140.dp))
                    }
                }
                // While loading, a centered spinner replaces the whole list area, but the header
                // and search row stay visible.
                if (s.isLoading) {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() }
                } else {
                    // The grid is used only when desktop layout reports active and the platform is
                    // not Android; every other case uses the LazyColumn.
                    val gayaDesktop = CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()
                    if (gayaDesktop) {
                        // Remembered without keys, so the columns and the cell lambda are built
                        // once. Each cell gets its text from the column key, tarif is formatted as
                        // a number, and an unknown key yields an empty string.
                        val stateGrid = remember {
                            DataGridState(
                                kolomMekanik(),
                                { m: MekanikEntity -> m.id },
                                { m: MekanikEntity, key: String ->
                                    DataGridNilai(when (key) {
                                        "nama" -> m.nama
                                        "spesialisasi" -> m.spesialisasi
                                        "tarif" -> formatNumber(m.tarifPerJam)
                                        "status" -> m.status
                                        else -> ""
                                    } ?: "")
                                },
                            )
                        }
                        // weight(1f) lets the grid take the remaining Column height below the
                        // search row. A row click opens the edit form, and the action column is
                        // twice the small control height to fit its two icon buttons.
                        DesktopDataGrid(
                            stateGrid,
                            sortedMekanik,
                            Modifier.fillMaxWidth().weight(1f).padding(horizontal = DesktopMetrics.cellPadX),
                            kosongJudul = "Belum ada mekanik",
                            kosongDeskripsi = "Tambahkan mekanik lewat tombol di atas.",
                            onRowClick = { viewModel.openEdit(it) },
                            aksiBaris = { m ->
                                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                                    IconButton(onClick = { viewModel.openEdit(m) }) { Icon(KeikopHugeIcons.Edit, "edit", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(16.dp)) }
                                    // This only marks the row; the dialog at the end of this
                                    // branch asks for confirmation before delete is called.
                                    IconButton(onClick = { deleteTarget = m }) { Icon(KeikopHugeIcons.Hapus, "hapus", tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(16.dp)) }
                                }
                            },
                            lebarAksi = DesktopMetrics.ctlHSm * 2,
                        )
                    } else {
                        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                            // Items are keyed by id so rows keep their identity when re-sorted;
                            // ids must be unique in the list.
                            items(sortedMekanik, key = { it.id }) { m ->
                                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                    Text(m.nama, Modifier.weight(2.0f), style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.SemiBold)
                                    // A null or blank spesialisasi shows a dash.
                                    Text(m.spesialisasi.orEmpty().ifBlank { "—" }, Modifier.weight(1.5f), style = MaterialTheme.typography.bodySmall)
                                    Text(formatNumber(m.tarifPerJam), Modifier.weight(1.2f), style = MaterialTheme.typography.bodySmall)
                                    Box(Modifier.weight(1.2f)) {
                                        // Only the exact string "AKTIF" gets the secondary badge
                                        // color; any other status, such as "NONAKTIF" or lowercase
                                        // "aktif", gets the outline color.
                                        Surface(shape = MaterialTheme.shapes.extraSmall, color = if (m.status == "AKTIF") MaterialTheme.colorScheme.secondary.copy(alpha = .1f) else MaterialTheme.colorScheme.outline.copy(alpha = .1f)) {
                                            Text(m.status, modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp), style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Medium, color = if (m.status == "AKTIF") MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.outline)
                                        }
                                    }
                                    IconButton(onClick = { viewModel.openEdit(m) }) { Icon(KeikopHugeIcons.Edit, "edit", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(16.dp)) }
                                    IconButton(onClick = { deleteTarget = m }) { Icon(KeikopHugeIcons.Hapus, "hapus", tint = MaterialTheme.colorScheme.error, modifier = Modifier.size(16.dp)) }
                                }
                            }
                        }
                    }
                }
            }
            // Declared after the Column inside the same Box, so the snackbar draws above the list
            // at the bottom.
            SnackbarHost(snackbarHostState, modifier = Modifier.align(Alignment.BottomCenter).padding(12.dp))
            // The sheet and its state exist only while showForm is true, so each opening starts
            // with a freshly remembered sheet state that skips the half-expanded step.
            if (s.showForm) {
                val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
                CommonFormSheet(
                    s.showForm,
                    viewModel::closeForm,
                    if (s.editing == null) "Tambah Mekanik" else "Edit Mekanik",
                    sheetState,
                    isWide = isWide,
                ) {
                    // Each field sends its raw text to update under a field name: nama,
                    // spesialisasi, tarifPerJam or status. Tarif is passed as typed text, and the
                    // view model does the conversion.
                    OutlinedTextField(value = s.nama, onValueChange = { viewModel.update("nama", it) }, label = { Text("Nama") }, modifier = Modifier.fillMaxWidth().focusRequester(focusNama), singleLine = true)
                    OutlinedTextField(value = s.spesialisasi, onValueChange = { viewModel.update("spesialisasi", it) }, label = { Text("Spesialisasi") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                    OutlinedTextField(value = s.tarifPerJam, onValueChange = { viewModel.update("tarifPerJam", it) }, label = { Text("Tarif/Jam") }, modifier = Modifier.fillMaxWidth().focusRequester(focusTarif), singleLine = true)
                    OutlinedTextField(value = s.status, onValueChange = { viewModel.update("status", it) }, label = { Text("Status") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
                    // Save reads the form values from view model state, not from these fields.
                    CustomButton("Simpan", { viewModel.save() }, modifier = Modifier.fillMaxWidth())
                }
            }
            // The dialog shows whenever deleteTarget is set, whether from a grid row or a list
            // row. Confirm deletes and clears it, and dismiss only clears it.
            deleteTarget?.let { m ->
                CustomDialog(
                    "Hapus Mekanik?",
                    "Mekanik \"${m.nama}\" akan dihapus dari daftar.",
                    { viewModel.delete(m); deleteTarget = null },
                    { deleteTarget = null },
                    confirmText = "HAPUS",
                    dismissText = "BATAL",
                    buttonCount = 2,
                    type = DialogType.QUESTION,
                )
            }
        }
    }
}

/**
 * Column keys must match the keys handled by the grid's cell lambda. Weights 2, 1.3, 0.8 and 1.2
 * split the width, status is a centered badge and tarif is an end-aligned number.
 */
private fun kolomMekanik(): List<DataGridColumn> = listOf(
    DataGridColumn("nama", "Nama", 2f, tipe = DataGridTipe.TEKS),
    DataGridColumn("spesialisasi", "Spesialisasi", 1.3f),
    DataGridColumn("status", "Status", 0.8f, align = DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE, false),
    DataGridColumn("tarif", "Tarif/Jam", 1.2f, align = DataGridAlign.AKHIR, tipe = DataGridTipe.ANGKA)
)

/**
 * Maps a column key to a cell value. A null spesialisasi is shown as "UMUM", and tarif carries the
 * raw number as a second argument next to its formatted text. Unknown keys give an empty cell.
 */
private fun nilaiMekanik(m: MekanikEntity, key: String): DataGridNilai = when (key) {
    "nama" -> DataGridNilai(m.nama)
    "spesialisasi" -> DataGridNilai(m.spesialisasi ?: "UMUM")
    "tarif" -> DataGridNilai(formatNumber(m.tarifPerJam), m.tarifPerJam)
    "status" -> DataGridNilai(m.status)
    else -> DataGridNilai("")
}

/**
 * Edit opens the form for m. Delete writes m into the MutableState that is passed in, so the
 * caller must hand over the same state its confirm dialog reads.
 */
@Composable
private fun MekanikRowActions(viewModel: MekanikViewModel, deleteTargetState: MutableState<MekanikEntity?>, m: MekanikEntity) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        CustomIconButton(
            icon = Icons.Default.Edit,
            onClick = { viewModel.openEdit(m) },
            contentDescription = "Edit mekanik",
            tint = MaterialTheme.colorScheme.secondary,
            size = DesktopMetrics.ctlHSm,
            tooltip = "Buka form edit mekanik ini"
        )
        CustomIconButton(
            icon = Icons.Default.Delete,
            // Marks this mechanic as the pending delete target
            onClick = { deleteTargetState.value = m },
            contentDescription = "Hapus mekanik",
            tint = MaterialTheme.colorScheme.error,
            size = DesktopMetrics.ctlHSm,
            tooltip = "Hapus mekanik ini"
        )
    }
}

/**
 * Uses the entity id as the lazy list key, so keys stay stable across sorting as long as ids are
 * unique.
 */
private val mekanikKey: (MekanikEntity) -> Any = {
    it.id
}

/**
 * Reads the list from the state when the lazy builder runs. An empty list emits one emptyContent
 * item, and a non-empty one emits an action row per mechanic, keyed by id.
 */
private fun LazyListScope.mekanikListContent(
    sortedMekanikState: MutableState<List<MekanikEntity>>,
    viewModel: MekanikViewModel,
    deleteTargetState: MutableState<MekanikEntity?>,
    emptyContent: @Composable LazyItemScope.() -> Unit
) {
    if (sortedMekanikState.value.isEmpty()) {
        item(content = emptyContent)
    }
    items(sortedMekanikState.value, key = mekanikKey) { m ->
        MekanikRowActions(viewModel, deleteTargetState, m)
    }
}

/**
 * Takes the view model as a parameter instead of capturing it, so one top-level lambda can serve
 * any screen instance. The trailing Unit only makes the return type explicit.
 */
private val onNamaChangeInRow: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("nama", it)
    Unit
}

/**
 * Pressing the keyboard action on the name field moves focus to the tarif field; the action scope
 * is not used.
 */
private val onNamaDoneInRow: (FocusRequester, KeyboardActionScope) -> Unit = {
    focusTarif, keyboardActions -> focusTarif.requestFocus()
    Unit
}

private val onSpesialisasiChangeInRow: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("spesialisasi", it)
    Unit
}

/**
 * The selected specialisation string is ignored here and only moves focus on to tarif. Storing the
 * choice is left to the change handler.
 */
private val onSpesialisasiSelectedInRow: (FocusRequester, String) -> Unit = {
    focusTarif, unused -> focusTarif.requestFocus()
    Unit
}

/**
 * Same body as onNamaChangeInRow: it writes the name through update under the "nama" key.
 */
private val onNamaChange: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("nama", it)
    Unit
}

/**
 * Same body as onNamaDoneInRow: it moves focus to the tarif field.
 */
private val onNamaDone: (FocusRequester, KeyboardActionScope) -> Unit = {
    focusTarif, keyboardActions -> focusTarif.requestFocus()
    Unit
}

/**
 * Writes the specialisation through update under the "spesialisasi" key, like its InRow
 * counterpart.
 */
private val onSpesialisasiChange: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("spesialisasi", it)
    Unit
}

/**
 * Same body as onSpesialisasiSelectedInRow: it ignores the chosen value and moves focus to tarif.
 */
private val onSpesialisasiSelected: (FocusRequester, String) -> Unit = {
    focusTarif, unused -> focusTarif.requestFocus()
    Unit
}

/**
 * The key is "tarifPerJam", not the "tarif" key used for sorting and grid columns.
 */
private val onTarifChangeInRow: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("tarifPerJam", it)
    Unit
}

/**
 * The keyboard action on tarif triggers save directly, so the form is submitted from the last
 * input without pressing the button.
 */
private val onTarifDoneInRow: (MekanikViewModel, KeyboardActionScope) -> Unit = {
    viewModel, keyboardActions -> viewModel.save()
    Unit
}

/**
 * Writes the status text through update under the "status" key.
 */
private val onStatusChangeInRow: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("status", it)
    Unit
}

/**
 * Same body as onTarifChangeInRow, using the "tarifPerJam" update key.
 */
private val onTarifChange: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("tarifPerJam", it)
    Unit
}

/**
 * Same body as onTarifDoneInRow: the keyboard action calls save.
 */
private val onTarifDone: (MekanikViewModel, KeyboardActionScope) -> Unit = {
    viewModel, keyboardActions -> viewModel.save()
    Unit
}

/**
 * Same body as onStatusChangeInRow: it writes under the "status" key.
 */
private val onStatusChange: (MekanikViewModel, String) -> Unit = {
    viewModel, it -> viewModel.update("status", it)
    Unit
}
