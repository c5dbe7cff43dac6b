/*
 * Shows the EDC master screen, where accounts under the EDC account header are listed, searched,
 * sorted, added, edited and deleted. On the desktop layout the body is handed to EDCWorkspaceView,
 * which is driven by an EDCController. Other layouts keep their own form state in remembered
 * MutableState values and pass it to cardContent and sheetContent. Data flows from the
 * chart-of-accounts repository into allAkun and listEDC, and an effect derives filteredEDC from
 * the search and sort state. The save and delete lambdas reload the data and then compute the next
 * free account suffix.
 */
package snr.keikopos.feature.master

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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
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

/**
 * Builds the screen and owns every form, list and dialog state. onBack is reached through
 * BackHandler, the Escape and Back keys, and the top app bar.
 */
@Composable
fun EDCScreen(onBack: () -> Unit) {
    val scope          = rememberCoroutineScope()
    val isLandscape    = AppViewportState.isWideScreenState()
    val snackbarHostState = remember { SnackbarHostState() }
    val currentToastLevel = remember { mutableStateOf(ToastLevel.Info) }
    val sessionManager = LocalSessionManager.current
    val switcher       = LocalRepositorySwitcher.current
    val isDesktopLayout = CommonUiDimens.isDesktopLayoutActive()
    // The controller is rebuilt only when the switcher or session manager changes. Its toasts go
    // through showEdcToast, so both layouts share one snackbar host and one toast level.
    val erpController = remember(switcher, sessionManager) {
        EDCController(
            switcher = switcher,
            sessionManager = sessionManager,
            scope = scope,
            showToast = { msg, level ->
                showEdcToast(scope, currentToastLevel, snackbarHostState, msg, level)
            },
        )
    }
    // Runs again whenever the layout mode flips. Only the desktop path asks the controller to
    // load; the other path loads through the effects below.
    LaunchedEffect(isDesktopLayout) {
        if (isDesktopLayout) erpController.muatData()
    }

    BackHandler { onBack() }

    val edcRepository = switcher.getEDCRepository()

    val listEDC       = remember { mutableStateOf<List<EDCModel>>(emptyList()) }
    val filteredEDC   = remember { mutableStateOf<List<EDCModel>>(emptyList()) }
    val searchText    = remember { mutableStateOf("") }
    // Sort key and direction read by the filter effect; the list starts in ascending order by
    // bank.
    val urutKey       = remember { mutableStateOf("bank") }
    val urutNaik      = remember { mutableStateOf(true) }
    // Form buffer. Its blank id and noAccount are replaced at startup by the prefix plus the next
    // suffix.
    val edcItem       = remember { mutableStateOf(EDCModel("", "")) }
    val isEdit        = remember { mutableStateOf(false) }
    // Id of the record shown in the form, or null when the form holds a new entry.
    val idEdcForm     = remember { mutableStateOf<String?>(null) }
    val showListDialog = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    val isProcessing  = remember { mutableStateOf(false) }
    val edcSuffix     = remember { mutableStateOf("") }
    val focusNoAccount = remember { FocusRequester() }
    val focusBank     = remember { FocusRequester() }
    val allAkun       = remember { mutableStateOf<List<AkunEntity>>(emptyList()) }

    // Takes the first emission of the account flow and keeps it in allAkun for suffix computation.
    // Live accounts are mapped into EDCModel, with the account code used as both id and noAccount.
    // Failures are only printed, so the previous lists stay in place.
    val loadData: suspend () -> Unit = remember(switcher) {
        {
            try {
                val coaRepo = switcher.getCoARepository()
                allAkun.value = coaRepo.getAllAkun().first()
                // EDC accounts are the live accounts under header 111102
                listEDC.value = allAkun.value
                    .filter { it.headerId == 111102 && it.isDeleted == 0 }
                    .map { akun -> EDCModel(akun.kodeAkun, akun.kodeAkun, akun.nama, akun.rowVersion) }
            } catch (e: Exception) {
                println("Error loading EDC: ${e.message}")
            }
        }
    }

    // Recomputes the visible list whenever the search text, source list or sort settings change.
    // For example, the search "bca" keeps items whose account or bank contains it in any letter
    // case, then sorts them. A null bank never matches a non-blank search.
    LaunchedEffect(searchText.value, listEDC.value, urutKey.value, urutNaik.value) {
        val filtered = if (searchText.value.isBlank()) listEDC.value
        else listEDC.value.filter {
            it.noAccount.contains(searchText.value, ignoreCase = true) ||
                    (it.bank?.contains(searchText.value, ignoreCase = true) ?: false)
        }
        // Any key other than noAccount sorts by bank.
        val sorted = when (urutKey.value) {
            "noAccount" -> filtered.sortedBy { it.noAccount }
            else        -> filtered.sortedBy { it.bank }
        }
        filteredEDC.value = if (urutNaik.value) sorted else sorted.reversed()
    }

    // Delegates to the top-level saveEDC with every form state it needs. The remember keys rebuild
    // the lambda when the switcher hands out another repository.
    val saveEDC: suspend () -> Unit = remember(sessionManager, edcRepository, switcher, scope, loadData) {
        {
            saveEDC(
                sessionManager = sessionManager,
                snackbarHostState = snackbarHostState,
                edcRepo = edcRepository,
                repositorySwitcher = switcher,
                scope = scope,
                loadData = loadData,
                focusNoAccount = focusNoAccount,
                toastLevel = currentToastLevel,
                edcSuffix = edcSuffix,
                edcItem = edcItem,
                isProcessing = isProcessing,
                isEdit = isEdit,
                idEdcForm = idEdcForm,
                allAkun = allAkun,
            )
        }
    }

    // Does nothing unless a record is loaded for editing. The EDC row is deleted first, then its
    // account. Any other failure from either step lands in the outer catch and shows a danger
    // toast. isProcessing is reset in finally on every path.
    val deleteEDC: suspend () -> Unit = remember(edcRepository, switcher, scope, loadData) {
        {
            if (isEdit.value) {
                try {
                    isProcessing.value = true
                    edcRepository.deleteEDC(edcItem.value.id)
                    // An account still in use stays; its message is shown instead of failing the delete
                    val deleteAkunError = try {
                        switcher.getCoARepository().deleteAkun(edcItem.value.noAccount)
                        null
                    } catch (t: AkunMasihDipakaiException) {
                        t.message
                    }
                    // After a successful delete, the form is reset to a blank new entry. Data is
                    // reloaded before the suffix is computed, so the removed account no longer
                    // counts toward the maximum.
                    currentToastLevel.value = ToastLevel.Success
                    scope.launch { deleteSnackbar(snackbarHostState, deleteAkunError) }
                    isEdit.value = false
                    idEdcForm.value = null
                    edcItem.value = EDCModel("", "")
                    loadData()
                    edcSuffix.value = computeNextSuffix(allAkun)
                    edcItem.value = edcItem.value.copy(noAccount = EDC_TEMPLATE_CODE + edcSuffix.value)
                    if (AppViewportState.isHardwareKeyboardAvailable()) {
                        focusNoAccount.requestFocus()
                    }
                    scope.launch { newEdcAction() }
                } catch (e: Exception) {
                    currentToastLevel.value = ToastLevel.Danger
                    scope.launch { errorSnackbar(snackbarHostState, e) }
                } finally {
                    isProcessing.value = false
                }
            }
        }
    }

    // An unkeyed remember is enough because every state this lambda writes is itself remembered
    // for the life of the screen.
    val terapkanEdcKeForm: (EDCModel) -> Unit = remember {
        { edc: EDCModel ->
            selectEdcItem(edcItem, idEdcForm, isEdit, edcSuffix, edc)
        }
    }

    // Looks up the typed code among the loaded EDC items. A match is loaded into the form as an
    // edit. Otherwise, when kodeMasterBisaDicek accepts the code, idEdcForm is cleared so the form
    // no longer refers to a previously selected record. Lookup errors are printed and treated as
    // no match.
    val enterKodeEdc: suspend () -> Unit = remember {
        {
            val kode = edcItem.value.noAccount.trim()
            val linked = try {
                edcUntukKode(listOf(listEDC.value), kode, idEdcForm.value)
            } catch (e: Exception) {
                println("Error mencari EDC: ${e.message}")
                null
            }
            if (linked != null) {
                terapkanEdcKeForm(linked)
            } else if (kodeMasterBisaDicek(kode)) {
                idEdcForm.value = null
            }
            Unit
        }
    }

    // Startup order matters here. Accounts must be in allAkun before computeNextSuffix runs;
    // otherwise it falls back to the base of 1000 and proposes 1001 whatever codes already exist.
    LaunchedEffect(Unit) {
        try {
            val coaRepo = switcher.getCoARepository()
            allAkun.value = coaRepo.getAllAkun().first()
        } catch (e: Exception) {
            println("Error loading akun: ${e.message}")
        }

        loadData()
        edcSuffix.value = computeNextSuffix(allAkun)
        edcItem.value = edcItem.value.copy(noAccount = EDC_TEMPLATE_CODE + edcSuffix.value)
        // Wait one frame so the field is laid out before it takes focus
        withFrameNanos { }
        // Focus is requested only outside the desktop layout and only when a hardware keyboard is
        // available.
        if (!isDesktopLayout && AppViewportState.isHardwareKeyboardAvailable()) {
            focusNoAccount.requestFocus()
        }
    }

    // loadData is handed to LaunchedEffectIsyarat, so the list is refreshed whenever that helper
    // runs its block.
    LaunchedEffectIsyarat {
        loadData()
    }

    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // The list sheet is composed only while showListDialog is true. Dismissing it clears the flag,
    // and a chosen item reaches the form through terapkanEdcKeForm.
    if (showListDialog.value) {
        CommonResponsiveSheet(
            true,
            onDismiss = { showListDialog.value = false },
            sheetState = sheetState,
            isWideScreen = isLandscape.value,
            heightFraction = 0.9f,
        ) {
            snr.keikopos.feature.master.ui2.sheetContent(showListDialog, isLandscape, urutKey, urutNaik, searchText, filteredEDC, terapkanEdcKeForm, this)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .onKeyEvent { keyEvent ->
                if (keyEvent.type == KeyEventType.KeyDown) {
                    when (keyEvent.key) {
                        Key.Escape -> { onBack(); true }
                        Key.Back   -> { onBack(); true }
                        else       -> false
                    }
                } else false
            }
    ) {
        CommonTopAppBar(
            title = "Data EDC",
            subtitle = "Kelola data EDC/Rekening Bank/QRIS",
            onBack = onBack
        )
        // The desktop layout shows the controller-driven workspace with a snackbar overlaid at the
        // bottom. Every other layout shows the state-driven card.
        if (isDesktopLayout) {
            Box(modifier = Modifier.fillMaxSize()) {
                EDCWorkspaceView(
                    controller = erpController,
                    modifier = Modifier.fillMaxSize(),
                    onBack = onBack,
                )
                // Snackbars from the controller or this screen appear here, styled by the current
                // toast level.
                SnackbarHost(
                    hostState = snackbarHostState,
                    modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 16.dp),
                    snackbar = { data -> ToastSnackbarHost(currentToastLevel, data)
                    }
                )
            }
        } else {
            CommonSurfaceCard(modifier = Modifier.fillMaxSize()) {
                // The raw state holders are passed so the card reads and writes the same form,
                // list and processing flags that save, delete and lookup use.
                snr.keikopos.feature.master.ui2.cardContent(
                    snackbarHostState,
                    isLandscape,
                    focusBank,
                    scope,
                    saveEDC,
                    deleteEDC,
                    isEdit,
                    focusNoAccount,
                    enterKodeEdc,
                    edcSuffix,
                    showListDialog,
                    edcItem,
                    isProcessing,
                    idEdcForm,
                    allAkun,
                    showDeleteConfirm,
                    urutKey,
                    urutNaik,
                    searchText,
                    filteredEDC,
                    terapkanEdcKeForm,
                    currentToastLevel,
                )
            }
        }
    }
}

/** Kolom DataGrid tabel EDC. 2 kolom: No. Account + Bank. */
private fun kolomEdc(): List<DataGridColumn> = listOf(
    DataGridColumn("noAccount", "No. Account", 1.4f, tipe = DataGridTipe.TEKS),
    DataGridColumn("bank",      "Bank",         2f,   tipe = DataGridTipe.TEKS)
)

/** Ambil nilai untuk 1 cell berdasarkan kolom key. */
private fun nilaiEdc(item: EDCModel, key: String): DataGridNilai = when (key) {
    "noAccount" -> DataGridNilai(item.noAccount)
    "bank"      -> DataGridNilai(item.bank ?: "")
    else        -> DataGridNilai("")
}

// Helpers
/** Hitung suffix unik EDC berikutnya secara lokal. */
fun computeNextSuffix(allAkun: MutableState<List<AkunEntity>>): String {
    // Only live codes that start with the prefix count, and the rest after the prefix must parse
    // as an integer. With 1111021003 and 1111021007 the maximum is 1007, so the result is "1008".
    // With no matches the base of 1000 gives "1001", and a maximum of 5 gives "0006" through
    // padStart. A number longer than four digits is returned at its full length.
    val headerPrefix = EDC_TEMPLATE_CODE
    val existing = allAkun.value
        .filter { it.kodeAkun.startsWith(headerPrefix) && it.isDeleted == 0 }
        .mapNotNull { it.kodeAkun.drop(headerPrefix.length).toIntOrNull() }
    val max = existing.maxOrNull() ?: 1000
    return (max + 1).toString().padStart(EDC_SUFFIX_MAX_LEN, '0')
}


/**
 * The level is written before the snackbar is queued, so the host draws it in the matching style.
 * Because the level is one shared value, the latest call decides the style in use.
 */
private fun showEdcToast(
    scope: CoroutineScope,
    toastLevel: MutableState<ToastLevel>,
    snackbarHostState: SnackbarHostState,
    msg: String,
    level: ToastLevel,
) {
    toastLevel.value = level
    scope.launch {
        snackbarHostState.showSnackbar(msg)
    }
}

/**
 * Loads an item into the form as an edit of that record. For 1111021003 the edited suffix becomes
 * 1003, while a code without the prefix is kept whole.
 */
private fun selectEdcItem(
    edcItem: MutableState<EDCModel>,
    idEdcForm: MutableState<String?>,
    isEdit: MutableState<Boolean>,
    edcSuffix: MutableState<String>,
    item: EDCModel,
) {
    edcItem.value = item
    idEdcForm.value = item.id
    isEdit.value = true
    // Only the part after the fixed "111102" account prefix is edited
    edcSuffix.value = if (item.noAccount.startsWith(EDC_TEMPLATE_CODE)) item.noAccount.drop(6) else item.noAccount
}


// Snackbar hosts, text-field and keyboard callbacks and the search button of the EDC screen.

private const val EDC_TEMPLATE_CODE = "111102"
/**
 * Pad width for the suffixes produced by computeNextSuffix.
 */
private const val EDC_SUFFIX_MAX_LEN = 4

/**
 * Renders each snackbar with whatever level is current when it composes.
 */
@Composable
private fun ToastSnackbarHost(toastLevel: MutableState<ToastLevel>, data: SnackbarData) =
    CustomToastSnackbar(
        snackbarData = data,
        toastLevel = toastLevel.value,
    )


/**
 * Shown only on narrow screens. Tapping it opens the list sheet, where items can be searched and
 * picked.
 */
@Composable
private fun EdcSearchButton(
    isWideScreen: State<Boolean>,
    showListDialog: MutableState<Boolean>,
) {
    if (!isWideScreen.value) {
        CustomIconButton(
            icon = Icons.Default.Search,
            onClick = { showListDialog.value = true },
            tooltip = "Cari",
            tint = MaterialTheme.colorScheme.primary,
            contentDescription = "Cari EDC",
        )
    }
}

/**
 * Renders a snackbar the same way as ToastSnackbarHost.
 */
@Composable
private fun ToastSnackbarHostAlt(toastLevel: MutableState<ToastLevel>, data: SnackbarData) =
    CustomToastSnackbar(
        snackbarData = data,
        toastLevel = toastLevel.value,
    )


/**
 * Starts the code lookup in the background and moves focus to the bank field at once, without
 * waiting for the lookup to fill the form.
 */
private fun onEnterKodeEdcAction(
    scope: CoroutineScope,
    focusBank: FocusRequester,
    enterKodeEdc: suspend () -> Unit,
    keyboardActionScope: KeyboardActionScope,
) {
    scope.launch { enterKodeEdc() }
    focusBank.requestFocus()
}

/**
 * Launches the save in the given scope and returns immediately.
 */
private fun onSaveEdcAction(
    scope: CoroutineScope,
    saveEDC: suspend () -> Unit,
    keyboardActionScope: KeyboardActionScope,
) {
    scope.launch { saveEDC() }
}



private fun emptyTextChange(text: String) {}

private fun onEmptyTextChange(text: String) {
}

/**
 * Pairs of a key and its display label. The filter effect on this screen sorts by account for the
 * noAccount key and by bank for any other key.
 */
private fun edcKolomUrut(): List<Pair<String, String>> = listOf(
    "aksi" to "Aksi",
    "rekNo" to "No EDC",
    "bankTujuan" to "Bank Tujuan",
    "rekTujuan" to "No Rek Tujuan",
    "noAccount" to "No Account",
    "status" to "Status",
    "namaTujuan" to "Nama Rek Tujuan",
    "fee" to "Fee Trx (%)",
    "terpakai" to "Terakhir Pemakaian",
)
