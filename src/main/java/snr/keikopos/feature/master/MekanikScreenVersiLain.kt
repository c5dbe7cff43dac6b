/*
 * Builds the mechanic master-data screen from the view model's state: a header, a search field, a
 * paged and sortable grid, a keyboard handler for the rows and an edit form overlay. Each user
 * action goes back to the view model through onSearch, loadMore, openEdit, update, save, delete or
 * clearEditing, so the emitted state is the source for rows, query and form fields. Only the
 * archive target and the sort key and direction live here, in remembered local state. Archiving
 * takes two steps: a grid row or the form sets deleteTarget, which shows the confirmation dialog,
 * and confirming calls delete and clears the target.
 */
package snr.keikopos.feature.master

// Bagian versi lain MekanikScreen yang tidak dipanggil program; di luar build (lihat README).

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
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import snr.keikopos.global.CustomInput
import snr.keikopos.global.formatNumber
import snr.keikopos.global.desktop.DataGrid
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridGlobalKeyHandler
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridTipe
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.runtime.MutableState
import snr.keikopos.global.CustomIconButton

@Composable
fun MekanikScreen(viewModel: MekanikViewModel = hiltViewModel()) {
    // Collected with the lifecycle, so updates are gathered only while the lifecycle is at least
    // started; each new state value recomposes the screen.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Non-null means the archive dialog is showing. It is set by the grid's row delete and by the
    // form's delete action, and cleared on both confirm and dismiss so the dialog closes either
    // way.
    var deleteTarget by remember { mutableStateOf<MekanikEntity?>(null) }
    var sortedMekanik by remember { mutableStateOf(listOf<MekanikEntity>()) }
    // Sorting starts on the "nama" key, ascending, and the grid reports changes through its
    // callbacks. These values survive recomposition but not leaving the screen, since they are
    // only remembered.
    var urutKey by remember { mutableStateOf("nama") }
    var urutNaik by remember { mutableStateOf(true) }
    // Attached to the search input through focusRequester so that field can be focused from code.
    val focusSearch = remember { FocusRequester() }

    // Keyed on the view model: when the screen leaves composition, or a different view model
    // instance is supplied, clearEditing runs so the editing state is reset.
    androidx.compose.runtime.DisposableEffect(viewModel) { onDispose { viewModel.clearEditing() } }

    // Konfirmasi hapus (arsip).
    deleteTarget?.let { target ->
        DeleteConfirmDialog("Arsipkan ${target.nama}?",
            "Mekanik akan disembunyikan dari pemilihan saat transaksi (data historis tetap tersimpan). " +
                    "Arsip bisa dipulihkan lewat filter Status = Arsip.",
            onConfirm = { viewModel.delete(target); deleteTarget = null }, onDismiss = { deleteTarget = null })
    }

    // The grid below takes weight(1f), so it fills whatever height is left after the header texts,
    // the search field and the spacers.
    Column(modifier = Modifier
        .fillMaxSize()
        .padding(KeikSpacing.xl)) {
    Text("Master Data", style = MaterialTheme.typography.bodySmall, color = KeikorSlateSoft)
    Text("Mekanik", style = MaterialTheme.typography.headlineLarge, color = KeikorSlate,
        fontWeight = FontWeight.ExtraBold)
    Spacer(Modifier.height(KeikSpacing.md))

    // Search (nama/spesialisasi).
    CustomInput(state.searchQuery, viewModel::onSearch, "Cari nama/spesialisasi",
        modifier = Modifier.width(300.dp).focusRequester(focusSearch),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        // Enter tidak melakukan apa-apa; pencarian sudah berjalan saat mengetik.
        keyboardActions = KeyboardActions(onDone = {}),
        contentDescription = "Pencarian mekanik",
        isSearch = true)

    Spacer(Modifier.height(KeikSpacing.lg))

    // Rows come straight from state.items, keyed by id, and nilaiSel turns each mechanic and
    // column key into a cell value. hasMore is forced false while a load is in flight, so the grid
    // does not ask for another page during one. For example, hasMore true with loading true passes
    // false, and loadingMore shows progress instead.
    DataGrid(
        rows = state.items,
        columns = kolomMekanik(),
        keyOf = { it.id },
        nilaiSel = { m, key -> nilaiMekanik(m, key) },
        sortedRows = sortedMekanik,
        urutKey = urutKey,
        onUrutKeyChange = { urutKey = it },
        urutNaik = urutNaik,
        onUrutNaikChange = { urutNaik = it },
        onLoadMore = { viewModel.loadMore() },
        onSelect = { m -> viewModel.openEdit(m) },
        onDeleteRow = { m -> deleteTarget = m },
        modifier = Modifier.weight(1f),
        hasMore = state.hasMore && !state.loading,
        loadingMore = state.loading,
        emptyTitle = "BELUM ADA MEKANIK",
        emptyMessage = "Tambah mekanik dulu biar operasional nge‑gas —\n" +
                "tekan N untuk daftarin mekanik pertama.",
        emptyIcon = Icons.Outlined.Build,
    )
    // Hapus per baris membuka dialog Arsipkan.
    }

    // Tab untuk ganti baris + Enter untuk masuk Edit.
    if (state.items.isNotEmpty()) {
        // Added only when there are rows, and given the same list and id key as the grid. Opening
        // a row goes through openEdit, just like a click in the grid.
        DataGridGlobalKeyHandler(
            data = state.items,
            keyOf = { it.id },
            searchQuery = state.searchQuery,
            onSearch = { viewModel.onSearch(it) },
            tabEnabled = true,
            onOpenRow = { m -> viewModel.openEdit(m) },
            modifier = Modifier.fillMaxSize(),
        )
    }

    // Overlay form edit.
    if (state.isEditing) {
        // Each field change is sent to update with a field name string: "nama", "spesialisasi",
        // "tarifPerJam" or "status". These names must match what the view model's update expects.
        // Delete here only points deleteTarget at state.editing, so the archive dialog opens over
        // the form. Cancel calls clearEditing, the same reset the dispose effect uses.
        MekanikFormDialog(
            fNama = state.fNama,
            fSpesialisasi = state.fSpesialisasi,
            fTarif = state.fTarif,
            fStatus = state.fStatus,
            error = state.error,
            onDelete = { deleteTarget = state.editing },
            onNamaChange = { viewModel.update("nama", it) },
            onSpesialisasiChange = { viewModel.update("spesialisasi", it) },
            onTarifChange = { viewModel.update("tarifPerJam", it) },
            onStatusChange = { viewModel.update("status", it) },
            onSave = { viewModel.save() },
            onCancel = { viewModel.clearEditing() },
        )
    }
}
