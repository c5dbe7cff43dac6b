/*
 * Composes the transfer stock screen around one TransferStockViewModel. Its state flow is
 * collected into a snapshot that drives the dialogs, form, status chips and history table, and
 * user actions go back as view model calls. Screen-local flags record which lookup dialog or
 * barcode target is open. Key handlers built from the current snapshot serve the item-code field
 * and the cart. initialize runs once on entry, and clear runs both when the view model asks to
 * navigate back and when the screen leaves composition. The history list keeps the expanded row id
 * itself and gives each row click objects bound to its header.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.SwapHoriz
import androidx.compose.material.icons.filled.Warehouse
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import snr.keikopos.data.SessionManager
import snr.keikopos.models.TransferStockHeadModel

/**
 * Transfer stock screen: assembles the lookup dialogs, the feedback dialogs
 * and the transfer list, and delegates all work to [TransferStockViewModel].
 */
@Composable
internal fun TransferStockScreen(onBack: () -> Unit) {
    // The session is used only by the cart key handler, for its business-type check.
    val viewModel         = koinViewModel<TransferStockViewModel>()
    val sessionManager = koinInject<SessionManager>()
    val focusRequester     = remember { FocusRequester() }
    // kodeFocusRequester belongs to the item-code field and is requested at start and after the
    // empty dialog closes; focusRequester is the form's other focus target.
    val kodeFocusRequester = remember { FocusRequester() }
    // This scope is cancelled when the screen leaves composition; it is passed to initialize.
    val scope              = rememberCoroutineScope()


    // ── Lookup state ───────────────────────────────────────────────────────
    val showCariBarang         = remember { mutableStateOf(false) }
    // Lookup flags and filters are plain remembered state, so they start empty again whenever the
    // screen is composed anew.
    val cariBarangFilter       = remember { mutableStateOf("") }
    val showCariGudang         = remember { mutableStateOf(false) }
    // Records which warehouse field asked for the warehouse search; onCariGudang sets it just
    // before showing the dialog.
    val cariGudangTarget       = remember { mutableStateOf("") }
    val cariGudangFilter       = remember { mutableStateOf("") }

    // Reads of state in this function make it recompose whenever the view model emits a new state.
    val state by viewModel.state.collectAsState()

    // Keyed on the flag, so it reruns when the flag changes; clear runs before onBack, and the
    // dispose hook below calls clear again as the screen leaves.
    LaunchedEffect(state.shouldNavigateBack) {
        if (state.shouldNavigateBack) { viewModel.clear(); onBack() }
    }
    LaunchedEffect(Unit) {
        viewModel.initialize(scope)
        // The item-code field gets focus only when both source and destination are empty;
        // otherwise the other focus target does.
        if (state.lokasiAsal.isEmpty() && state.lokasiTujuan.isEmpty()) kodeFocusRequester.requestFocus()
        else focusRequester.requestFocus()
    }
    // Success messages stay for 2500 ms before clearing; when the message is null nothing is
    // cleared, so any error stays visible.
    LaunchedEffect(state.successMessage) {
        if (state.successMessage != null) {
            // A different message restarts this effect and cancels the pending delay, so each new
            // message gets its own full 2500 ms.
            kotlinx.coroutines.delay(2500L)
            viewModel.clearMessages()
        }
    }
    // Clears view model state on any exit from composition, not only the exit triggered by
    // shouldNavigateBack.
    DisposableEffect(Unit) { onDispose { viewModel.clear() } }

    // Remembered per view model, so the dialog host receives the same lambda instances across
    // recompositions.
    val onDismissError = remember(viewModel) { { viewModel.clearMessages() } }
    val onAsalRefresh = remember(viewModel) { { viewModel.refreshGudangAsal() } }
    val onTujuanRefresh = remember(viewModel) { { viewModel.refreshGudangTujuan() } }
    val onMarkApprovedFile = remember(viewModel) { { fileName: String -> viewModel.markApprovedFile(fileName) } }
    // ── Key handlers ───────────────────────────────────────────────────────
    val cartKeyHandler      = remember(state.cartItems, state.selectedBrgIndex, viewModel, onBack) {
        // Rebuilt only when the cart or selected index changes, because the handler keeps the
        // state object it was given; other fields stay as they were at the last rebuild.
        CartKeyHandler(viewModel, onBack, state, sessionManager)
    }
    val kodeInputKeyHandler = remember(state.showKodeInputs, viewModel) {
        // The handler writes directly into showCariBarang, so F5 opens the same dialog as the
        // form's search callback.
        KodeInputKeyHandler(viewModel, showCariBarang)
    }

    // ── Lookup dialogs ─────────────────────────────────────────────────────
    CariBarangDialogHost(
        show = showCariBarang.value,
        onDismiss = { showCariBarang.value = false },
        filter = cariBarangFilter.value,
        onFilterChange = { cariBarangFilter.value = it },
        viewModel = viewModel
    )

    // Non-null while the barcode dialog is open; the value tells the view model which field the
    // chosen item fills.
    var barcodeDialogTarget by remember { mutableStateOf<BarcodeTarget?>(null) }

    CariGudangDialogHost(
        show = showCariGudang.value,
        target = cariGudangTarget.value,
        onDismiss = { showCariGudang.value = false },
        filter = cariGudangFilter.value,
        onFilterChange = { cariGudangFilter.value = it },
        viewModel = viewModel
    )


    // ── Feedback dialogs ───────────────────────────────────────────────────
    TransferStockDialogHost(
        showEmpty = state.showEmptyDialog,
        onDismissEmpty = { viewModel.hideEmptyDialog(); kodeFocusRequester.requestFocus() },
        emptyTitle = state.emptyDialogTitle,
        emptyMessage = state.emptyDialogMessage,
        articles = state.lokasiModels,
        errorMenu = state.errorMenu,
        errorMessage = state.errorMessage,
        approvedFile = state.approvedFile,
        onDismissResult = onDismissError,
        onAsalRefresh = onAsalRefresh,
        onTujuanRefresh = onTujuanRefresh,
        onMarkApprovedFile = onMarkApprovedFile
    )

    // ── Main layout ────────────────────────────────────────────────────────
    Column(
        modifier = Modifier.fillMaxSize().background(Color(0xFFF4F3FF)).padding(2.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        TransferStockTopBar(state = state, onCreateNew = { viewModel.createNew() }, onBack = onBack)

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(5.dp)
        ) {
            // ── Status chips ──────
            if (state.lokasiModels.isNotEmpty() && !state.isEditMode) {
                // Shown while warehouse choices are loaded and the screen is not editing an
                // existing document.
                StatusChip("Pilih Gudang", Color(0xFF7E57C2), Icons.Default.Warehouse, small = true)};
            if (state.isEditMode) {
                // Rejected means the status starts with REJECTED in any letter case or is exactly
                // "Rejected / Removed". For example, "rejected by admin" shows red with a cancel
                // icon, and "Approved" shows green with a lock.
                val isRejected = state.statusDokumen.uppercase().startsWith("REJECTED") ||
                        state.statusDokumen == "Rejected / Removed"
                val statusColor = if (isRejected) Color(0xFFEF5350) else Color(0xFF2E7D32)
                val statusIcon  = if (isRejected) Icons.Default.Cancel else Icons.Default.Lock
                StatusChip(state.statusDokumen, statusColor, statusIcon, small = true)};
        }

        // onCariGudang stores the requesting field before opening the warehouse search, and onScan
        // opens the barcode dialog by setting its target.
        TransferStockForm(
            state, viewModel, kodeFocusRequester, focusRequester, kodeInputKeyHandler, cartKeyHandler,
            onCariBarang = { showCariBarang.value = true },
            onCariGudang = { cariGudangTarget.value = it; showCariGudang.value = true },
            onScan = { barcodeDialogTarget = it },
        )

        ScreenCard {
            // When the filtered list is empty, a placeholder replaces the table, so
            // pull-to-refresh is only available while at least one header is shown.
            if (state.filteredHeaders.isEmpty()) {
                Box(Modifier.fillMaxWidth().padding(vertical = 40.dp), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Icon(Icons.Default.SwapHoriz, null, Modifier.size(48.dp), tint = Color.Gray.copy(0.3f))
                        Text("Belum Ada Transfer Stock", color = Color.Gray.copy(0.6f), fontWeight = FontWeight.Bold)
                        Text("Inventory Keluar", color = Color.Gray.copy(0.4f), style = MaterialTheme.typography.bodyMedium)
                    }
                }
            } else {
                // onExpand receives the transfer number (noTrx), not the row id; the other actions
                // receive the whole header.
                TransferStockHistoryList(
                    headers = state.filteredHeaders,
                    onRefresh = { viewModel.loadTransfers() },
                    onExpand = viewModel::loadTransferDetail,
                    onReprint = viewModel::reprintTransfer,
                    onEdit = viewModel::editFromHeader,
                    onUndelete = viewModel::undelete,
                    onDelete = viewModel::delete
                )
            }
        }
    }

    PrinterDialogHost()

    // ── Barcode scanner dialog ─────────────────────────────────────────────────
    // The selected item is passed to the ViewModel together with the current target.
    BarcodeInputDialog(
        show = barcodeDialogTarget != null,
        filter = state.cariBarangFilter,
        onFilterChange = viewModel::onCariBarangFilterChange,
        onDismiss = { barcodeDialogTarget = null },
        onItemSelected = { item ->
            when (barcodeDialogTarget) {
                // Each branch forwards the target it matched. null sends nothing, and in every
                // case the target is reset afterwards, which closes the dialog.
                BarcodeTarget.Kode   -> viewModel.onBarcodeItemSelected(item, BarcodeTarget.Kode)
                BarcodeTarget.Satuan -> viewModel.onBarcodeItemSelected(item, BarcodeTarget.Satuan)
                BarcodeTarget.Qty    -> viewModel.onBarcodeItemSelected(item, BarcodeTarget.Qty)
                null                 -> {}
            }
            barcodeDialogTarget = null
        }
    )
}

/** Transfer table with expandable rows and pull-to-refresh. */
@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun TransferStockHistoryList(
    headers: List<TransferStockHeadModel>,
    onRefresh: () -> Unit,
    onExpand: (String) -> Unit,
    onReprint: (TransferStockHeadModel) -> Unit,
    onEdit: (TransferStockHeadModel) -> Unit,
    onUndelete: (TransferStockHeadModel) -> Unit,
    onDelete: (TransferStockHeadModel) -> Unit
) {
    // A single id is kept, so at most one row is expanded at a time.
    var expandedItemId by remember { mutableStateOf<String?>(null) }
    // With isRefreshing fixed at false, a pull only calls onRefresh; this indicator is not tied to
    // any loading flag.
    val horizontalScrollState = rememberScrollState(); val isRefreshing = false
    val refreshState = androidx.compose.material.pullrefresh.rememberPullRefreshState(isRefreshing, onRefresh)

    // Horizontal scrolling lets the wide table exceed the screen width, and pull-to-refresh covers
    // the whole table.
    Box(
        modifier = Modifier.fillMaxSize()
            .pullRefresh(refreshState)
            .horizontalScroll(horizontalScrollState)
    ) {
        LazyColumn(Modifier.fillMaxWidth(), contentPadding = PaddingValues(2.dp)) {
            item { TransferTableHeader() }
            // The row number is the 1-based position from indexOf, so the third header shows 3.
            // indexOf returns the first equal element, so equal headers share a number.
            items(headers) { item ->
                val isExpanded = expandedItemId == item.id
                // Click objects are rebuilt on each composition with the current isExpanded, so
                // each click toggles from the row's present state.
                TransferTableRow(
                    no = headers.indexOf(item) + 1, item = item, isExpanded = isExpanded,
                    onExpand = ExpandItemClick(
                        isExpanded,
                        item,
                        onExpand,
                        expandedItemId = { expandedItemId = it },
                    ),
                    onReprint = ReprintItemClick(onReprint, item),
                    onEdit = EditItemClick(onEdit, item),
                    onUndelete = UndeleteItemClick(onUndelete, item),
                    onDelete = DeleteItemClick(onDelete, item)
                )
            }
        }
    }
}
