/*
 * Lays out an EDC list with a search-and-sort row, an "Aktif" filter chip and a bottom-sheet form,
 * together with helpers that edit an EDC model's kode and name and reset it for a new record.
 * Picking a row in the desktop grid or in the narrow list goes through `terapkanEdcKeForm`, which
 * merges the EDC into `formItems` and opens the sheet. The list state, meaning sort key,
 * direction, search text and filtered list, is remembered inside EDCScreen. The helper functions
 * instead take MutableState parameters and write into them. `onEdcSuffixChange` and
 * `onNewEdcClick` both build kode as EDC_TEMPLATE_CODE followed by a digits-only suffix.
 */
package snr.keikopos.feature.master

// Bagian versi lain EDCScreen (layar EDC berparameter tata letak, dialog daftar, pengubah suffix,
// nama dan EDC baru lama) yang tidak dipanggil layar ini; di luar build (lihat README).

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.feature.master.controller.EDCController
import snr.keikopos.feature.master.ui2.EDCWorkspaceView
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.CommonResponsiveSheet
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.LaunchedEffectIsyarat
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.EDCModel
import snr.keikopos.shared.repository.AkunMasihDipakaiException
import snr.keikopos.util.BackHandler
import androidx.compose.runtime.MutableState
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridTipe
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import com.adamglin.PhosphorIcons
import com.adamglin.phosphoricons.Bold
import com.adamglin.phosphoricons.bold.ArrowLeft
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DesktopDataGrid
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.global.CustomIconButton
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.SnackbarData
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.toProperCase
import androidx.compose.material.icons.filled.Edit
import snr.keikopos.global.desktop.DataGrid

/**
 * On narrow screens, `isWideScreen` decides whether the list dialog closes after a row is picked.
 * The screen's own state holds the form rows, the dialogs and the search and sort settings.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EDCScreen(
    isWideScreen: Boolean = false,
    isLandscape: Boolean = false,
    isTablet: Boolean = false,
    topPad: Dp,
    bottomPad: Dp) {
    // Lets the row and Edit callbacks below read the current isWideScreen. This includes callbacks
    // created in an earlier composition.
    val isWideScreen by rememberUpdatedState(isWideScreen)
    // Opens the ModalBottomSheet. It is set by `terapkanEdcKeForm` and cleared by dismissing the
    // sheet or by the back arrow.
    var showFormDialog by remember { mutableStateOf(false) }
    // The record that the form list resets to when the sheet is dismissed. It starts as a default
    // EDCModel.
    var currentEDC by remember { mutableStateOf(EDCModel()) }
    // The form starts as a one-item list holding currentEDC. Dismissing the sheet restores exactly
    // this shape.
    var formItems by remember { mutableStateOf(listOf(currentEDC)) }
    // Set true when an existing form row is replaced, and set false after a pick on a narrow
    // screen or by the close button.
    var showListDialog by remember { mutableStateOf(false) }

    // Either "bank" or "noAccount", matching the sort options passed to BarisCariUrut. The list
    // starts sorted by bank name, ascending.
    var urutKey by remember { mutableStateOf("bank") }
    var urutNaik by remember { mutableStateOf(true) }
    // Bound to the search field.
    var searchText by remember { mutableStateOf("") }
    // The desktop grid and the narrow list both render exactly this list. It starts empty, so the
    // empty state shows first.
    var filteredEDC by remember { mutableStateOf(emptyList<EDCModel>()) }

    // A 6dp corner shape used for the "Aktif" chip.
    val pillShape = RoundedCornerShape(6.dp)

    // Puts an EDC picked from the list into the form. An EDC whose id is "-1" is ignored and
    // changes neither formItems nor any dialog. An id already in formItems has its row replaced in
    // place, keeping its position. Any other id is appended at the end.
    val terapkanEdcKeForm: (EDCModel) -> Unit = { edc ->
        if (edc.id != "-1") {
            // Rows are matched by id only, so any two models with the same id count as the same
            // form row.
            val exist = formItems.any { it.id == edc.id }
            formItems = if (exist) {
                // Example: form rows [A, B] and a picked B2 with B's id give [A, B2], keeping B's
                // position.
                formItems.map { if (it.id == edc.id) edc else it }
            } else {
                // Tambah baris untuk EDC baru
                val filled = formItems.firstOrNull()?.id == "-1"
                if (filled) formItems + edc else formItems + edc
            }
            // The list dialog is reopened only when an existing row was replaced. The form sheet
            // is opened in both cases.
            if (exist) showListDialog = true
            // The form sheet opens after both a replace and an append.
            showFormDialog = true
        }
    }

    // Declared inside EDCScreen, so it reads and writes the screen's search, sort and list state
    // directly and recomposes with it.
    @Composable
    fun EDCListSection(modifier: Modifier = Modifier) {
        // The caller's modifier goes on this outer column, so a size passed in bounds both the
        // toolbar and the list.
        Column(modifier = modifier) {
            // Spreads the search-and-sort row across the full width.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The search field is passed in as a slot and receives the modifier chosen by
                // BarisCariUrut. The sort keys here match the column keys read by the desktop
                // grid.
                BarisCariUrut(
                    isWideScreen,
                    listOf("bank" to "Nama Bank", "noAccount" to "No Account"),
                    urutKey,
                    { urutKey = it },
                    urutNaik,
                    { urutNaik = it }
                ) { mod ->
                    OutlinedTextField(
                        value = searchText,
                        onValueChange = { searchText = it },
                        modifier = mod,
                        singleLine = true
                    )
                }
            }
            // Separates the toolbar from the grid or list.
            Spacer(Modifier.height(16.dp))

            // Grid desktop hanya untuk layout desktop di luar Android
            val gayaDesktop = CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()
            // Desktop layout alone is not enough. Android in desktop layout still gets the simple
            // list below.
            if (gayaDesktop) {
                // Remembered without keys, so the column set and cell readers are built once for
                // the life of this composition. A column key other than "bank" or "noAccount"
                // renders as empty text.
                val stateGrid = remember {
                    // Rows are keyed by EDC id. Because the state is remembered without keys,
                    // later changes to the column set are not picked up while this composition
                    // lives.
                    DataGridState(
                        kolomEdc(),
                        { it.id },
                        { edc, kolom ->
                            when (kolom) {
                                "bank" -> edc.bank
                                "noAccount" -> edc.noAccount
                                else -> ""
                            }
                        }
                    )
                }
                // `weight(1f)` gives the grid the height left in the column. A row click and the
                // Edit action do the same thing: fill the form, then close the list dialog only on
                // narrow screens.
                DesktopDataGrid(
                    stateGrid,
                    filteredEDC,
                    Modifier.fillMaxWidth().weight(1f),
                    emptyTitle = "Belum ada EDC",
                    emptySubtitle = "Tambahkan mesin EDC lewat form.",
                    onRowClick = { edc ->
                        terapkanEdcKeForm(edc)
                        if (!isWideScreen) showListDialog = false
                    },
                    rowActions = { edc ->
                        TextButton(onClick = {
                            terapkanEdcKeForm(edc)
                            if (!isWideScreen) showListDialog = false
                        }) {
                            // A 12sp label, matching the text size of the narrow list.
                            Text("Edit", fontSize = 12.sp)
                        }
                    },
                    rowHeight = DesktopMetrics.ctlHSm
                ) { }
            } else {
                // The header weights 1.2 and 1.5 and the 48dp action width match the data rows
                // below, so the columns line up.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    Text("Kode", modifier = Modifier.weight(1.2f), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text("Nama Bank", modifier = Modifier.weight(1.5f), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    Text(
                        "Aksi",
                        modifier = Modifier.width(48.dp),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center
                    )
                }
                // Separates the header from the first row.
                HorizontalDivider()
                // No item key is given, so rows are tracked by position when the filtered list
                // changes.
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // Renders `filteredEDC` as is, with no sorting or filtering applied here.
                    items(filteredEDC) { edc ->
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The "Kode" column shows the EDC id. noAccount appears only in the
                            // desktop grid.
                            Text(edc.id, modifier = Modifier.weight(1.2f), fontSize = 12.sp)
                            // Bank name, in the wider of the two text columns.
                            Text(edc.bank, modifier = Modifier.weight(1.5f), fontSize = 12.sp)
                            // The same 48dp width as the "Aksi" header. Tapping it fills the form
                            // exactly as a desktop row click does.
                            TextButton(
                                modifier = Modifier.width(48.dp),
                                onClick = {
                                    terapkanEdcKeForm(edc)
                                    if (!isWideScreen) showListDialog = false
                                }
                            ) {
                                // The label inside the Edit button.
                                Text("Edit", fontSize = 12.sp)
                            }
                        }
                        // A divider follows every row, the last one included.
                        HorizontalDivider()
                    }
                }
            }
        }
    }

    // The outer box fills the screen, so content can be aligned against its bottom edge.
    Box(modifier = Modifier.fillMaxSize()) {
        // The layout branches on the shared window size class from CommonUiDimens.
        when (CommonUiDimens.windowSizeClass) {
            // Desktop adds nothing in this box.
            WindowSizeClass.DESKTOP -> {}
            else -> {
                Row(

                    modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter)
                ) {
                }
            }
        }
        // Tinggi maksimum form
        val formMaxHeight = with(LocalConfiguration.current) { (screenHeightDp.dp * 0.92f) }

        // === TAMPILKAN EDC DENGAN IMEPADDING ===

        Column(
            modifier = Modifier.fillMaxWidth().imePadding(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The shared MainWindow flag is flipped first, and the new value is then passed to
            // EDCRepository. This keeps the chip and the repository on the same value.
            FilterChip(
                selected = MainWindow.isFilterMasterAktif.value,
                onClick = {
                    MainWindow.isFilterMasterAktif.value = !MainWindow.isFilterMasterAktif.value
                    EDCRepository.setStatusEDCAktif(MainWindow.isFilterMasterAktif.value)
                },
                label = { Text("Aktif", textAlign = TextAlign.Center) },
                shape = pillShape
            )

            // === LIST EDC ===
            EDCListSection()

            // === KOLOM FORM UNTUK EDC BARU ===
            if (showFormDialog) {
                // `skipPartiallyExpanded` makes the sheet open fully expanded. Dismissing it by
                // swipe or scrim resets `formItems` to the single `currentEDC` row, dropping rows
                // added while it was open.
                ModalBottomSheet(
                    sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
                    onDismissRequest = {
                        showFormDialog = false

                        // reset
                        formItems = listOf(currentEDC)
                        showFormDialog = false
                    },
                    containerColor = MaterialTheme.colorScheme.background,
                    contentColor = MaterialTheme.colorScheme.onSurface
                ) {
                    // Capped at 92% of screen height, so an 800dp screen gives 736dp. `imePadding`
                    // lifts the content above the keyboard, and the 60dp bottom padding keeps the
                    // last row clear of the sheet edge.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = formMaxHeight)
                            .imePadding().padding(bottom = 60.dp)
                            .padding(horizontal = 10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Header sticky
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 6.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // A thin outline at 40% alpha frames the back arrow.
                            Box(
                                modifier = Modifier
                                    .wrapContentWidth()
                                    .border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.4f))
                                    .padding(0.dp)
                            ) {
                                // The icon draws at 16dp inside 5dp padding, giving a 26dp touch
                                // area, and is tinted onPrimary.
                                Icon(
                                    modifier = Modifier
                                        .clickable {
                                            // Only hides the sheet and skips the reset in
                                            // onDismissRequest. Rows already in formItems stay and
                                            // show again the next time the sheet opens.
                                            showFormDialog = false
                                        }
                                        .padding(5.dp)
                                        .size(16.dp),
                                    imageVector = PhosphorIcons.Bold.ArrowLeft,
                                    contentDescription = "Undo",
                                    tint = MaterialTheme.colorScheme.onPrimary
                                )
                            }
                            // Gap between the back arrow and the title.
                            Spacer(Modifier.width(6.dp))
                            // The title sits on the primary color at 60% alpha with square
                            // corners.
                            Surface(
                                modifier = Modifier.padding(horizontal = 0.dp),
                                shape = RoundedCornerShape(0.dp),
                                color = MaterialTheme.colorScheme.primary.copy(alpha = 0.6f)
                            ) {
                                // The header always reads "Tambah EDC", whether rows were appended
                                // or replaced.
                                Text(
                                    text = "Tambah EDC",
                                    modifier = Modifier.padding(6.dp),
                                    fontSize = 12.sp,
                                    color = MaterialTheme.colorScheme.onPrimary,
                                )
                            }
                        }

                        // `weight(1f, false)` lets the list shrink to its content and scroll only
                        // once it reaches the remaining height. Rows are keyed by `iterasiEDC`,
                        // which must be unique within `formItems` because LazyColumn rejects
                        // duplicate keys.
                        LazyColumn(
                            modifier = Modifier.weight(1f, false),
                            verticalArrangement = Arrangement.spacedBy(6.dp),
                            contentPadding = PaddingValues(top = 6.dp, bottom = 10.dp),
                            content = {
                                itemsIndexed(
                                    items = formItems,
                                    key = { _, edc -> edc.iterasiEDC }
                                ) { index, edc ->
                                    Card(modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(vertical = 0.dp),
                                        shape = RoundedCornerShape(0.dp),
                                        colors = CardDefaults.cardColors(
                                            containerColor = MaterialTheme.colorScheme.inverseOnSurface
                                        )) {
                                        // Each card row puts the bank name on the left and an
                                        // action area on the right.
                                        Row(
                                            modifier = Modifier
                                                .padding(8.dp),
                                            horizontalArrangement = Arrangement.SpaceBetween,
                                            verticalAlignment = Alignment.CenterVertically
                                        ) {
                                            // Long bank names are cut to one line with an
                                            // ellipsis.
                                            Text(
                                                edc.bank,
                                                modifier = Modifier.weight(1f),
                                                fontSize = 12.sp,
                                                maxLines = 1,
                                                overflow = TextOverflow.Ellipsis
                                            )
                                            // On desktop outside Android, the action area takes
                                            // the fixed ACTION_COLUMN_WIDTH with centered content.
                                            // Elsewhere it wraps its content at the end.
                                            Row(
                                                modifier = Modifier
                                                    .then(if (CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()) Modifier.width(CommonUiDimens.ACTION_COLUMN_WIDTH) else Modifier.wrapContentWidth()),
                                                horizontalArrangement = if (CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()) Arrangement.Center else Arrangement.End,
                                                verticalAlignment = Alignment.CenterVertically
                                            ) {
                                            }
                                        }
                                    }
                                }
                            }
                        )

                        // Space below the form rows inside the sheet.
                        Spacer(Modifier.height(8.dp))
                    }
                }
            }


        }


    }
}
/**
 * Wraps the EDC list in a padded column for use inside a dialog. All state arrives as MutableState
 * or State, so picks and sort changes write back into the caller's state.
 */
@Composable
private fun ColumnScope.EdcListDialogContent(
    showListDialog: MutableState<Boolean>,
    isWideScreen: State<Boolean?>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    searchText: MutableState<String>,
    filteredEDC: MutableState<List<EDCModel>>,
    terapkanEdcKeForm: (EDCModel) -> Unit,
) {
    // 16dp padding on every side, with content stacked from the top left.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The title and close button appear only on wide screens. On narrow ones this content adds
        // no close control of its own.
        if (CommonUiDimens.isWideScreen()) {
            // The header row puts the title and the close button at opposite ends.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The dialog title uses the theme's titleLarge style.
                Text(
                    text = "Daftar EDC",
                    style = MaterialTheme.typography.titleLarge,
                )
                // Closes the dialog by clearing the shared `showListDialog` flag.
                CustomIconButton(
                    imageVector = Icons.Default.Cancel,
                    onClick = { showListDialog.value = false },
                    buttonContentDescription = "Tutup dialog daftar EDC",
                    tooltipText = "Tutup",
                )
            }
            // Separates the header from the list.
            Spacer(Modifier.height(16.dp))
        }
        // The list fills the rest of the dialog.
        EDCListSection(
            isWideScreen = isWideScreen,
            urutKey = urutKey,
            urutNaik = urutNaik,
            searchText = searchText,
            filteredEDC = filteredEDC,
            terapkanEdcKeForm = terapkanEdcKeForm,
            showListDialog = showListDialog,
            modifier = Modifier.fillMaxSize(),
        )
    }
}
/**
 * Runs on every edit of the suffix field. When input is rejected, neither state changes, so the
 * field keeps showing the last accepted suffix. Example: "0012" is accepted, while "12a" and
 * "00123" are rejected.
 */
private fun onEdcSuffixChange(
    edcSuffix: MutableState<String>,
    edcItem: MutableState<EDCModel>,
    newValue: String,
) {
    // Input longer than four characters or containing a non-digit is dropped whole, so the suffix
    // and kode stay unchanged and in step. An empty value passes, which leaves kode as the
    // template code alone.
    if (newValue.length <= EDC_SUFFIX_MAX_LEN && newValue.all { it.isDigit() }) {
        // The suffix is written before kode, and both writes happen together, so no accepted
        // suffix is stored without its matching kode.
        edcSuffix.value = newValue
        // The kode is always the template code followed by the suffix, so a suffix of "12" gives
        // "11110212".
        edcItem.value = edcItem.value.copy(kode = EDC_TEMPLATE_CODE + newValue)
    }
}
/**
 * Stores the typed name only after passing it through toProperCase.
 */
private fun onNameChange(
    edcItem: MutableState<EDCModel>,
    text: String,
) {
    // The field shows the converted text rather than the raw keystrokes, because this copy
    // replaces the model.
    edcItem.value = edcItem.value.copy(name = text.toProperCase())
}
/**
 * Resets the form for a new EDC. It clears edit mode and the selected id, starts a blank model,
 * then assigns the next free suffix and its kode.
 */
private fun onNewEdcClick(
    focusNoAccount: FocusRequester,
    isEdit: MutableState<Boolean>,
    idEdcForm: MutableState<String?>,
    edcItem: MutableState<EDCModel>,
    allAkun: MutableState<List<AkunEntity>>,
    edcSuffix: MutableState<String>,
) {
    // Marks the form as adding a new record rather than editing one.
    isEdit.value = false
    // No stored record is selected while a new EDC is being entered.
    idEdcForm.value = null
    // The model is reset before the suffix is computed, so no id or name from an edited record
    // carries over.
    edcItem.value = EDCModel(id = "", kode = "")
    // The suffix comes from the current account list passed in `allAkun`, so that list should be
    // loaded before this runs.
    edcSuffix.value = EDCScreenComputeNextSuffix(allAkun = allAkun)
    // Uses the same template-plus-suffix rule as `onEdcSuffixChange`, so the suffix field and kode
    // start out matching.
    edcItem.value = edcItem.value.copy(kode = EDC_TEMPLATE_CODE + edcSuffix.value)


    // Focus is only requested when a hardware keyboard is present.
    if (AppViewportState.isHardwareKeyboardAvailable()) {
        // Moves the cursor to the account number field so typing can begin without a tap.
        focusNoAccount.requestFocus()
    }
}
