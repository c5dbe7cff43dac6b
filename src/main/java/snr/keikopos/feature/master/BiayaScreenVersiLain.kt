/*
 * Builds the parts of the biaya master screen: grid columns, file-level Compose state, the
 * kode-suffix calculation, form callbacks, and the list and form composables. Each kode is a
 * header id followed by a suffix. computeNextSuffix derives the next free suffix from allAkun and
 * biayaHeaders, and editBiaya splits a saved kode back into header and suffix. Records in
 * filteredBiaya go through BiayaListSection, which draws either a desktop data grid or a
 * LazyColumn. Picking a row calls terapkanBiayaKeForm and, on narrow screens, also closes the list
 * dialog. The state sits in top-level mutableStateOf properties and in MutableState parameters, so
 * any composable that reads a value recomposes when it changes.
 */
package snr.keikopos.feature.master

// Bagian versi lain BiayaScreen (kolom grid, penolong form dan daftar dengan bentuk state lain) yang
// tidak dipanggil layar ini; di luar build (lihat README).

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.db.entities.AkunHeaderEntity
import snr.keikopos.feature.master.controller.BiayaController
import snr.keikopos.feature.master.ui2.BiayaWorkspaceView
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.RefreshSignal
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.BiayaModel
import snr.keikopos.shared.repository.AkunMasihDipakaiException
import snr.keikopos.util.BackHandler
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridTipe
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.CustomIconButton
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.SnackbarData
import androidx.compose.ui.unit.sp
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.toProperCase
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.filled.Edit
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DesktopMetrics
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DesktopDataGrid
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.imePadding
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material3.DropdownMenu
import androidx.compose.ui.text.input.KeyboardType
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomButtonVariant
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType

/**
 * Column keys "kode" and "nama" must match the keys that nilaiBiaya and the grid's cellText switch
 * on. A key that matches neither falls to their default branches.
 */
private fun kolomBiaya() = listOf(
    DataGridColumn("kode", "Kode", 1f, tipe = DataGridTipe.TEKS),
    DataGridColumn("nama", "Nama", 3f, tipe = DataGridTipe.TEKS)
)

/**
 * Turns a column key into a cell value. A null nama becomes an empty string, and an unknown key
 * gives an empty cell rather than an error.
 */
private fun nilaiBiaya(item: BiayaModel, key: String): DataGridNilai = when (key) {
    "kode" -> DataGridNilai(item.kode)
    "nama" -> DataGridNilai(item.nama ?: "")
    else -> DataGridNilai("")
}

// State holders untuk layar biaya
private var headerExpanded by mutableStateOf(false)
/**
 * The level is held apart from the message, so whatever renders the snackbar reads its colour from
 * here and not from the SnackbarData.
 */
private var toastLevel by mutableStateOf(ToastLevel.SUCCESS)
/**
 * These are top-level snapshot states, so all compositions that read them share one value and see
 * each other's changes.
 */
private var listBiaya by mutableStateOf<List<BiayaModel>>(emptyList())
/**
 * The list sections only read this list. An empty list shows the grid's empty title or the "Belum
 * ada biaya tercatat" row.
 */
private var filteredBiaya by mutableStateOf<List<BiayaModel>>(emptyList())
/**
 * Search text that the list sections write on each keystroke.
 */
private var searchText by mutableStateOf("")

/**
 * Working copy of the form record. In onKodeChanged and HeaderDropdownItems its kode is rebuilt as
 * header id plus suffix each time either one changes.
 */
internal var biayaItem by mutableStateOf(BiayaModel())
/**
 * True once editBiaya has loaded a record. The form then shows "Edit Biaya", the UPDATE label and
 * the HAPUS button.
 */
internal var isEdit by mutableStateOf(false)

// State untuk pengurutan tabel
private var urutKey by mutableStateOf("KODE")
/**
 * Sort key and direction, handed to the search-and-sort bar together.
 */
private var urutNaik by mutableStateOf(true)

/**
 * Id of the record that editBiaya loaded into the form.
 */
internal var idBiayaForm by mutableStateOf("")

/**
 * While true, BiayaScreenContent shows the delete confirmation. Both confirm and dismiss set it
 * back to false.
 */
var showDeleteConfirm by mutableStateOf(false)
/**
 * Opened by F6 in the suffix field. Closed by the sheet's close button or by picking a row on a
 * narrow screen.
 */
private var showListDialog by mutableStateOf(false)

// State untuk Buku Besar (Akun)
private var allAkun by mutableStateOf<List<AkunEntity>>(emptyList())
/**
 * Headers offered in the dropdown. computeNextSuffix also uses them to skip codes that belong to a
 * longer, nested header.
 */
private var biayaHeaders by mutableStateOf<List<AkunHeaderEntity>>(emptyList())
/**
 * Null means no header is chosen. onKodeChanged then builds the kode from the suffix alone.
 */
internal var selectedHeader by mutableStateOf<AkunHeaderEntity?>(null)
/**
 * The digits after the header id, kept apart so the header part can't be edited by hand.
 */
private var kodeSuffix by mutableStateOf("")

// Helper untuk hitung suffix baru berdasarkan prefix header
internal fun computeNextSuffix(headerId: Int): String {
    // The header id is matched as a plain string prefix of kodeAkun, so header 51 also matches
    // codes that begin with 511. Only accounts with isDeleted == 0 count.
    val headerPrefix = headerId.toString()
    // The first filter keeps live codes under this prefix. The second drops codes owned by a
    // nested header. The map keeps whatever follows the prefix if it parses as an Int, so
    // non-numeric or too-long remainders are skipped.
    val existingSuffixes = allAkun
        .filter { it.kodeAkun.startsWith(headerPrefix) && it.isDeleted == 0 }
        .filter { akun ->
            biayaHeaders.none { h ->
                val p = h.id.toString()
                // Example: headers 51 and 511 both exist. "5110004" starts with "511" and is at
                // least 3 + 4 long, so it is excluded. "511003" is only 6 long, so it stays and
                // yields suffix 1003.
                p.length > headerPrefix.length && p.startsWith(headerPrefix) &&
                    akun.kodeAkun.startsWith(p) && akun.kodeAkun.length >= p.length + 4
            }
        }
        .mapNotNull { it.kodeAkun.drop(headerPrefix.length).toIntOrNull() }
    // With no usable codes the base is 1000, so the first suffix under a header is "1001".
    val maxSuffix = existingSuffixes.maxOrNull() ?: 1000
    // For instance, max 1003 gives "1004" and max 5 gives "0006". padStart only pads, so a max of
    // 9999 gives the five-character "10000".
    return (maxSuffix + 1).toString().padStart(4, '0')
}

// Records the toast level and shows the message in the snackbar.
fun showToast(
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    msg: String,
    level: ToastLevel
) {
    // The level is passed on before the coroutine starts, so it is already set when the snackbar
    // for this message renders.
    setToastLevel(toastLevel, level)
    // showSnackbar suspends until the snackbar is dismissed, so it runs in its own coroutine and
    // the caller returns at once. Cancelling scope cancels the display.
    scope.launch {
        // SnackbarHostState shows one snackbar at a time, so a message sent while another is
        // visible waits for it to finish.
        snackbarHostState.showSnackbar(msg)
    }
}

// Loads a biaya into the form for editing. The longest header id that starts its kode is the
// header, the rest is the suffix.
private fun editBiaya(
    biayaItem: MutableState<BiayaModel>,
    idBiayaForm: MutableState<String>,
    isEdit: MutableState<Boolean>,
    biayaHeaders: MutableState<List<AkunHeaderEntity>>,
    selectedHeader: MutableState<AkunHeaderEntity?>,
    kodeSuffix: MutableState<String>,
    item: BiayaModel
) {
    // The record, its id and the edit flag are set before the kode is split. The header and suffix
    // are derived from the record just stored.
    setBiayaItem(biayaItem, item)
    setIdBiayaForm(idBiayaForm, item.id)
    setIsEdit(isEdit, true)
    // When no header id starts the kode, selectedHeader is set to null. For example,
    // kode "12345601" with header 123456 gives suffix "01", and "511003" with header 51 gives "1003".
    val header = getBiayaHeaders(biayaHeaders)
        .filter { item.kode.startsWith(it.id.toString()) }
        .maxByOrNull { it.id.toString().length }
    // The chosen header feeds the read-only header text and the Header field, and becomes the
    // prefix for later suffix edits.
    setSelectedHeader(selectedHeader, header)
    // Without a matching header the first 6 characters are dropped as before.
    setKodeSuffix(kodeSuffix, item.kode.drop(header?.id?.toString()?.length ?: 6))
}

/**
 * List sheet body. The title row and close button appear only when CommonUiDimens.isWideScreen()
 * is true. The list itself gets the isWideScreen state passed in.
 */
@Composable
private fun ColumnScope.BiayaSheetContent(
    showListDialog: MutableState<Boolean>,
    isWideScreen: State<Boolean>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredBiaya: MutableState<List<BiayaModel>>,
    terapkanBiayaKeForm: (BiayaModel) -> Unit
) {
    Column(modifier = Modifier.padding(16.dp)) {

        if (CommonUiDimens.isWideScreen()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    "Daftar Biaya",
                    style = MaterialTheme.typography.titleLarge
                )
                // Closing only clears showListDialog. The search text and sort settings stay for
                // the next time it opens.
                CustomIconButton(
                    Icons.Default.Cancel,
                    { setShowListDialog(showListDialog, false) },
                    tooltip = "Tutup",
                    contentDesc = "Tutup dialog daftar biaya"
                )
            }
            Spacer(Modifier.height(16.dp))
        }

        // fillMaxSize lets the list take the rest of the sheet below the optional title row.
        BiayaListSection(
            isWideScreen = isWideScreen,
            urutKey = urutKey,
            urutNaik = urutNaik,
            searchText = searchText,
            filteredBiaya = filteredBiaya,
            terapkanBiayaKeForm = terapkanBiayaKeForm,
            showListDialog = showListDialog,
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Reads toastLevel.value during composition, so the toast restyles if the level changes while the
 * snackbar is showing.
 */
@Composable
fun BiayaToastSnackbar(toastLevel: MutableState<ToastLevel>, data: SnackbarData) {
    CustomToastSnackbar(data, toastLevel.value)
}

// Ignores text changes.
fun ignoreString(value: String) {
}

/**
 * The icon only opens the menu. Closing is left to the menu items, which set headerExpanded back
 * to false.
 */
@Composable
fun HeaderDropdownIcon(headerExpanded: MutableState<Boolean>) {
    CustomIconButton(
        vector = Icons.Default.ArrowDropDown,
        onClick = { headerExpanded.value = true },
        contentDescription = "Tampilkan dropdown",
        tooltipText = "Tampilkan detail biaya"
    )
}

/**
 * One menu item per header. A pick stores the header, closes the menu, computes a fresh suffix and
 * writes the kode; for example header 51 after max suffix 1003 gives kode "511004".
 */
@Composable
fun ColumnScope.HeaderDropdownItems(biayaHeaders: MutableState<List<AkunHeaderEntity>>, focusKode: FocusRequester, selectedHeader: MutableState<AkunHeaderEntity?>, headerExpanded: MutableState<Boolean>, allAkun: MutableState<List<AkunEntity>>, kodeSuffix: MutableState<String>, biayaItem: MutableState<BiayaModel>) {
    // The order of items follows biayaHeaders as given, with no sorting here.
    biayaHeaders.value.forEach { header ->
        DropdownMenuItem(
            text = { Text("${header.id} - ${header.nama}", fontSize = 13.sp) },
            onClick = {
                selectedHeader.value = header
                headerExpanded.value = false
                val suffix = computeNextSuffix(allAkun, header.id)
                kodeSuffix.value = suffix
                biayaItem.value = biayaItem.value.copy(kode = "${header.id}$suffix")
                if (AppViewportState.isHardwareKeyboardAvailable()) focusKode.requestFocus()
            }
        )
    }
}

// Ignores text changes.
fun ignoreStringLater(value: String) {
}

/**
 * launch returns at once, so focus moves to the nama field before enterKodeBiaya has finished.
 * Errors from it surface in scope, not here.
 */
fun KeyboardActionScope.onEnterKode(scope: CoroutineScope, focusNama: FocusRequester, enterKodeBiaya: suspend () -> Unit) {
    scope.launch {
        enterKodeBiaya()
    }
    focusNama.requestFocus()
}

// Accepts only up to four digits as the kode suffix.
fun onKodeChanged(kodeSuffix: MutableState<String>, selectedHeader: MutableState<AkunHeaderEntity?>, biayaItem: MutableState<BiayaModel>, newValue: String) {
    // Examples: "12" is accepted; "12345" (five digits) and "12a" are ignored, leaving the field
    // unchanged. An empty string passes all, so clearing the field sets kode to the header prefix
    // alone.
    if (newValue.length <= 4 && newValue.all { it.isDigit() }) {
        kodeSuffix.value = newValue
        // With no header the prefix is empty, so the kode is just the suffix.
        val prefix = selectedHeader.value?.id?.toString() ?: ""
        biayaItem.value = biayaItem.value.copy(kode = prefix + newValue)
    }
}

/**
 * Fire-and-forget: the Done action returns before saveBiaya completes, and nothing here waits for
 * its result.
 */
fun KeyboardActionScope.onSaveBiaya(scope: CoroutineScope, saveBiaya: suspend () -> Unit) {
    scope.launch {
        saveBiaya()
    }
}

/**
 * Every change goes through toProperCase, so nama holds the converted text, not the raw
 * keystrokes.
 */
fun onNamaChanged(biayaItem: MutableState<BiayaModel>, value: String) {
    biayaItem.value = biayaItem.value.copy(nama = toProperCase(value))
}

/**
 * Clears edit mode and the record but keeps selectedHeader. The next entry therefore stays under
 * the same header, with a freshly computed suffix.
 */
fun resetBiayaForm(focusKode: FocusRequester, isEdit: MutableState<Boolean>, idBiayaForm: MutableState<String?>, biayaItem: MutableState<BiayaModel>, selectedHeader: MutableState<AkunHeaderEntity?>, allAkun: MutableState<List<AkunEntity>>, kodeSuffix: MutableState<String>) {
    isEdit.value = false
    idBiayaForm.value = null
    biayaItem.value = BiayaModel("", "")
    // With no header selected the old suffix is left as it is.
    selectedHeader.value?.let {
        kodeSuffix.value = computeNextSuffix(allAkun, it.id)
    }
    // Focus returns to the kode field only when a hardware keyboard is available.
    if (AppViewportState.isHardwareKeyboardAvailable()) focusKode.requestFocus()
}

/*
 * Helper composables and callbacks of the BiayaScreen list section: the biaya
 * search field, the edit button and the biaya list.
 */
@Composable
private fun BiayaSearchField(searchText: MutableState<String>, mod: Modifier) {
    // Each keystroke goes straight into searchText through biayaSearchChanged.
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
    // The click goes through onBiayaPicked, so the form is filled and, on narrow screens, the list
    // dialog closes.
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
    // Each row here is only the edit button for that item. No kode or nama text is drawn.
    items(filteredBiaya.value) { item ->
        BiayaEditButton(
            isWideScreen = isWideScreen,
            terapkanBiayaKeForm = terapkanBiayaKeForm,
            showListDialog = showListDialog,
            item = item,
        )
    }
    // The placeholder is added as an extra item only when the list is empty.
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

private fun biayaSearchChanged(searchText: MutableState<String>, value: String) {
    searchText.value = value
}

/**
 * Row key for the list, taken from the record id.
 */
private fun biayaKey(item: BiayaModel) = item.id

/**
 * Delegates to nilaiBiaya, so it has the same empty-cell fallback.
 */
private fun biayaNilai(item: BiayaModel, key: String) = nilaiBiaya(item, key)

private fun onBiayaPicked(
    terapkanBiayaKeForm: (BiayaModel) -> Unit,
    isWideScreen: State<Boolean>,
    showListDialog: MutableState<Boolean>,
    biaya: BiayaModel,
) {
    // The form is filled before the dialog closes, so the picked record is in place when the
    // dialog leaves the screen.
    terapkanBiayaKeForm(biaya)
    // On narrow screens the list is shown in a dialog, close it after picking.
    if (!isWideScreen.value) showListDialog.value = false
}

// Search and sort bar, followed by either the desktop data grid or the
// mobile list with a header row.
@Composable
private fun BiayaListSection(
    isWideScreen: State<Boolean>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredBiaya: MutableState<List<BiayaModel>>,
    terapkanBiayaKeForm: (BiayaModel) -> Unit,
    showListDialog: MutableState<Boolean>,
    modifier: Modifier = Modifier,
) {
    // Search and sort sit in the top row. Below them is either the grid or the header row plus
    // list, which takes the remaining height.
    Column(modifier = modifier) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The sort keys are "kode" and "nama". The search field only writes searchText; this
            // section reads filteredBiaya but never changes it.
            BarisCariUrut(
                isWideScreen = isWideScreen.value,
                opsiUrut = listOf("kode" to "Kode", "nama" to "Nama"),
                urutKey = urutKey.value,
                onUrutKeyChange = { urutKey.value = it },
                urutNaik = urutNaik.value,
                onToggleNaik = { urutNaik.value = it },
                searchContent = { mod ->
                    OutlinedTextField(
                        value = searchText.value,
                        onValueChange = { searchText.value = it },
                        placeholder = { Text("Cari kode atau nama...") },
                        singleLine = true,
                        modifier = mod,
                        shape = RoundedCornerShape(12.dp),
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = "Cari biaya") },
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedBorderColor = MaterialTheme.colorScheme.primary,
                            unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                        ),
                    )
                },
            )
        }
        Spacer(Modifier.height(16.dp))

        // The desktop grid is used only when the desktop layout is active and the platform is not
        // Android. Every other case falls to the LazyColumn below.
        val gayaDesktop = CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()
        if (gayaDesktop) {
            // remember has no keys, so the columns, row key and cell text are fixed while this
            // grid stays composed. cellText gives nama for any key other than "kode".
            val gridState = remember {
                DataGridState<BiayaModel>(
                    columns = kolomBiaya(),
                    rowKey = { it.id },
                    cellText = { row, key -> if (key == "kode") row.kode else row.nama },
                )
            }
            // A row click works like onBiayaPicked: fill the form, then close the dialog on narrow
            // screens.
            DesktopDataGrid(
                state = gridState,
                items = filteredBiaya.value,
                modifier = Modifier.fillMaxWidth().weight(1f),
                emptyTitle = "Belum ada biaya",
                emptySubtitle = "Tambahkan jenis biaya lewat form.",
                headerRowHeight = DesktopMetrics.ctlHSm,
                onItemClick = { biaya ->
                    terapkanBiayaKeForm(biaya)
                    if (!isWideScreen.value) showListDialog.value = false
                },
                rowActions = { biaya ->
                    if (!isWideScreen.value) {
                        // This button appears only on narrow screens, so it closes the dialog
                        // unconditionally.
                        IconButton(onClick = { terapkanBiayaKeForm(biaya); showListDialog.value = false }) {
                            Icon(Icons.Default.Add, contentDescription = "Pilih biaya", tint = MaterialTheme.colorScheme.primary)
                        }
                    }
                },
                emptyIcon = {
                    Icon(
                        Icons.Default.Info,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                },
            )
        } else {
            // Header weights 1 and 2 plus the 48dp action column match the rows below, so the
            // labels line up with their cells.
            Row(
                modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top,
            ) {
                Text("Kode", Modifier.weight(1f), fontWeight = FontWeight.Bold, fontSize = 12.sp)
                Text("Nama", Modifier.weight(2f), fontWeight = FontWeight.Bold, fontSize = 12.sp)
                Text("Aksi", Modifier.width(48.dp), fontWeight = FontWeight.Bold, fontSize = 12.sp, textAlign = TextAlign.Center)
            }
            HorizontalDivider()

            LazyColumn(modifier = Modifier.fillMaxSize()) {
                // Keys come from biaya.id, which LazyColumn needs to be unique within the list.
                itemsIndexed(filteredBiaya.value, key = { _, biaya -> biaya.id }) { _, biaya ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .combinedClickable(
                                onClick = {
                                    if (isWideScreen.value) {
                                        // On wide screens the list sits beside the form, so only
                                        // the form changes.
                                        terapkanBiayaKeForm(biaya)
                                    } else {
                                        // On narrow screens the list is in a dialog, which closes
                                        // right after the form is filled.
                                        terapkanBiayaKeForm(biaya)
                                        showListDialog.value = false
                                    }
                                },
                            )
                            .padding(vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(biaya.kode, Modifier.weight(1f), fontSize = 12.sp)
                        Text(biaya.nama, Modifier.weight(2f), fontSize = 12.sp)
                        // The fixed-width box keeps the columns aligned on wide screens, where the
                        // Add button is not drawn.
                        Box(Modifier.width(48.dp), contentAlignment = Alignment.Center) {
                            if (!isWideScreen.value) {
                                IconButton(onClick = { terapkanBiayaKeForm(biaya); showListDialog.value = false }) {
                                    Icon(Icons.Default.Add, contentDescription = "Pilih biaya", tint = MaterialTheme.colorScheme.primary)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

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
    // The Box stacks the snackbar host over the form-and-list row.
    Box(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)) {
            // The form takes 0.4 of the width next to the list on wide screens and the full width
            // otherwise. verticalScroll with imePadding keeps lower fields reachable while the
            // soft keyboard is open.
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
                // Local menu state, separate from the file-level headerExpanded of the same name.
                // Only this dropdown reads it.
                var headerExpanded by remember { mutableStateOf(false) }
                Box {
                    // Read-only display of "id - nama". F6 on key-down opens the menu, and
                    // returning true consumes the key so it goes no further.
                    CustomInput(
                        value = selectedHeader.value?.let { "${it.id} - ${it.nama}" } ?: "",
                        onValueChange = {},
                        label = "Pilih Header (F6)",
                        modifier = Modifier
                            .fillMaxWidth()
                            .onKeyEvent { ev ->
                                if (ev.type == KeyEventType.KeyDown && ev.key == Key.F6) {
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
                        // Unlike HeaderDropdownItems, a pick here clears the suffix instead of
                        // computing the next one, and always requests focus on the suffix field.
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
                    // Shows the header id that is prefixed to the suffix, or empty text when no
                    // header is chosen.
                    CustomInput(
                        value = selectedHeader.value?.id?.toString() ?: "",
                        onValueChange = {},
                        label = "Header",
                        modifier = Modifier.width(100.dp),
                        readOnly = true,
                        description = "ID header akun (otomatis)"
                    )
                    // Edits go straight into kodeSuffix. F6 here opens the list dialog, while F6
                    // in the header field opens the header menu.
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
                                // Only key-down is handled, so the key-up of the same press does
                                // not open the dialog a second time.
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
                                // Focus moves only after enterKodeBiaya returns in the same
                                // coroutine. If it throws, focus stays on the suffix field.
                                enterKodeBiaya()
                                focusNama.requestFocus()
                            }
                        }),
                        description = "Masukkan suffix 4 digit untuk kode biaya"
                    )
                }
                Spacer(Modifier.height(CommonUiDimens.fieldVerticalSpacing))
                // A null nama shows as empty. Text is stored as typed here, without the
                // toProperCase step used in onNamaChanged.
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
                // SIMPAN/UPDATE launches saveBiaya. BATAL clears the edit flag, sets the id to 0,
                // empties the header and suffix, and asks focus for the suffix field.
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
                // HAPUS appears only in edit mode and only opens the confirmation. The delete runs
                // after confirmation.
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
                // Confirm launches deleteBiaya and closes the dialog at once, without waiting for
                // the delete to finish.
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
            // On wide screens the list sits beside the form with weight 0.6. Otherwise the list is
            // reached through showListDialog.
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
        // Aligned bottom-centre with 16dp padding so it floats over the form and list.
        SnackbarHost(
            hostState = snackbarHostState,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 16.dp),
            snackbar = { dataSnackbar ->
                val warnaToast = when (toastLevel.value) {
                    // The colour follows the current level: INFO uses secondaryContainer and
                    // SUCCESS uses tertiaryContainer.
                    ToastLevel.INFO -> MaterialTheme.colorScheme.secondaryContainer
                    ToastLevel.SUCCESS -> MaterialTheme.colorScheme.tertiaryContainer
                    // WARNING and ERROR share errorContainer, so the two look the same.
                    ToastLevel.WARNING, ToastLevel.ERROR -> MaterialTheme.colorScheme.errorContainer
                }
                Snackbar(snackbarData = dataSnackbar, containerColor = warnaToast)
            }
        )
    }
}

