/*
 * Lays out the stock-split screen on top of `PecahStockViewModel` and provides a helper that
 * tracks which history entries are expanded. A `showHistory` flag switches between the history
 * grid and the entry form. In the form, the source item is loaded first, then result items are
 * added, and totals are compared before saving. Keyboard handlers receive the view model and focus
 * requesters to move between fields. Messages, focus requests and delete confirmations are all
 * driven by state fields, which the screen clears or answers through view model calls.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.akuntansi.rememberViewModelLayar
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatInputNumber
import snr.keikopos.models.PecahStockDetailModel
import snr.keikopos.models.PecahStockHeadModel

/**
 * Buka/tutup rincian satu dokumen di daftar riwayat: id terbuka disimpan di [expandedIds]; rincian
 * yang belum dimuat diminta lewat [onExpand] (nomor transaksinya).
 */
internal fun toggleHistory(
    historyDetails: Map<String, List<PecahStockDetailModel>>,
    onExpand: (String) -> Unit,
    expandedIds: MutableState<Set<String>>,
    item: PecahStockHeadModel,
) {
    // Membership is checked by `id`, but the detail cache is keyed by `noTrx`.
    if (item.id in expandedIds.value) {
        // New sets are assigned rather than mutated, so the `MutableState` sees the change.
        // Collapsing keeps cached details, so reopening does not fetch again.
        expandedIds.value = expandedIds.value - item.id
    } else {
        expandedIds.value = expandedIds.value + item.id
        // For example, with {A} expanded, toggling B gives {A, B} and requests B's details only if
        // its `noTrx` is not cached yet.
        if (!historyDetails.containsKey(item.noTrx)) onExpand(item.noTrx)
    }
}

/**
 * Pecah stok: satu barang sumber di satu lokasi dipecah menjadi beberapa barang hasil; nilai
 * sumber (qty × HPP) dibagi ke HPP hasil. Riwayat dokumen bisa dibuka, dihapus dan dipulihkan.
 */
@Composable
fun PecahStockScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // When `rememberViewModelLayar` yields null the screen returns without drawing. `clear()` is
    // the dispose step for this view model.
    val viewModel = rememberViewModelLayar(Unit, dispose = { it.clear() }) { PecahStockViewModel(switcher, sessionManager) }
        ?: return
    val state = viewModel.state
    val snackbar = remember { SnackbarHostState() }
    // This scope belongs to the screen's composition, so work launched in it outlives a restart of
    // the effect below.
    val scopeLayar = rememberCoroutineScope()
    val focusHasil = remember { FocusRequester() }
    val focusQtyHasil = remember { FocusRequester() }
    val focusSimpan = remember { FocusRequester() }

    // The effect is keyed on the message text, and a null message ends it early.
    LaunchedEffect(state.toastMessage) {
        val pesan = state.toastMessage ?: return@LaunchedEffect
        // Tampil di scope layar: menghapus pesan di state memulai ulang efek ini.
        scopeLayar.launch { snackbar.showSnackbar(pesan) }
        // Clearing the message also lets the same text trigger the effect again later; an
        // unchanged key would not restart it.
        viewModel.consumeToast()
    }
    // `mintaFokusQtyHasil` works as a counter: each increment is a new key, so repeated requests
    // refocus each time, and 0 means no request. `runCatching` absorbs the error `requestFocus`
    // raises when the field is not composed, such as while history is shown.
    LaunchedEffect(state.mintaFokusQtyHasil) {
        if (state.mintaFokusQtyHasil > 0) runCatching { focusQtyHasil.requestFocus() }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CommonTopAppBar(
                title = "Pecah Stok",
                subtitle = "No. ${state.noTrx}",
                onBack = onBack,
                actions = {
                    HelpButton("Pecah Stok")
                    OutlinedButton(onClick = { viewModel.toggleHistory() }) { Text(if (state.showHistory) "FORM" else "RIWAYAT") }
                },
            )
            if (state.showHistory) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomInput(
                        value = state.historySearchQuery,
                        onValueChange = viewModel::onHistorySearchQueryChange,
                        placeholder = "Cari no / lokasi / keterangan",
                        modifier = Modifier.weight(1f),
                    )
                    // This toggles whether the history also lists deleted documents, which can
                    // then be restored through `onUndelete`.
                    Checkbox(checked = state.tampilkanYangDihapus, onCheckedChange = viewModel::onTampilkanYangDihapusChange)
                    Text("Tampilkan Terhapus")
                }
                // Delete goes to `confirmDeleteHistory` rather than deleting directly; the warning
                // dialog at the end asks first. Expansion requests go through `onHistoryExpand`.
                PecahStockDesktopGrid(
                    daftar = state.historyList,
                    historyDetails = state.historyDetails,
                    onExpand = viewModel::onHistoryExpand,
                    onDelete = viewModel::confirmDeleteHistory,
                    onUndelete = viewModel::undeleteHistory,
                    modifier = Modifier.fillMaxWidth().weight(1f),
                )
            } else {
                // The form takes the height left under the top bar and scrolls when it is taller.
                Column(Modifier.weight(1f).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The dropdown offers only location codes, and the chosen code comes back
                        // as a plain string.
                        CustomExposedDropdown(
                            value = state.lokasi,
                            label = "Lokasi",
                            options = state.lokasiModels.map { it.kode },
                            onValueChange = viewModel::onLokasiChange,
                            modifier = Modifier.width(180.dp),
                        )
                        CustomInput(value = state.keterangan, onValueChange = viewModel::onKeteranganChange, label = "Keterangan", modifier = Modifier.weight(1f))
                    }

                    Text("Barang Sumber", fontWeight = FontWeight.SemiBold)
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The key handler gets the state snapshot from this composition along with
                        // the view model.
                        CustomInput(
                            value = state.kodeSumberInput,
                            onValueChange = viewModel::onKodeSumberChange,
                            label = "Kode Sumber",
                            modifier = Modifier.width(200.dp).onPreviewKeyEvent(PecahFormLoadSumberKeyHandler(viewModel, state)),
                        )
                        // Loads the source item for whatever code is currently typed.
                        OutlinedButton(onClick = { viewModel.loadSumber(state.kodeSumberInput) }) { Text("MUAT") }
                        CustomInput(
                            value = state.qtySumberInput,
                            onValueChange = viewModel::onQtySumberChange,
                            label = "Qty Sumber",
                            modifier = Modifier.width(120.dp).onPreviewKeyEvent(PecahFormFocusHasilKeyHandler(this@Column, focusHasil)),
                        )
                        // `s` stays null until a source item is loaded, so the name shows a dash
                        // and the stock line is hidden.
                        val s = state.sumberBarang
                        Column(Modifier.weight(1f)) {
                            Text(s?.nama ?: "—", fontWeight = FontWeight.SemiBold)
                            if (s != null) {
                                // A missing `hpp` is shown as 0, and the value comes from
                                // `getTotalNilaiSumber`.
                                Text(
                                    "Stok ${state.lokasi}: ${formatInputNumber(s.stok)} ${s.satuan.orEmpty()} · HPP ${formatCurrency(s.hpp ?: 0.0)} · Nilai ${formatCurrency(viewModel.getTotalNilaiSumber())}",
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                        }
                        // The clear button only appears once a source item is loaded.
                        if (s != null) OutlinedButton(onClick = viewModel::clearSumber) { Text("KOSONGKAN") }
                    }

                    Text("Barang Hasil", fontWeight = FontWeight.SemiBold)
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        CustomInput(
                            value = state.kodeHasilInput,
                            onValueChange = viewModel::onKodeHasilChange,
                            label = "Kode Hasil",
                            modifier = Modifier.width(200.dp).focusRequester(focusHasil).onPreviewKeyEvent(PecahFormCommitKeyHandler(viewModel)),
                        )
                        CustomInput(
                            value = state.qtyHasilInput,
                            onValueChange = viewModel::onQtyHasilChange,
                            label = "Qty Hasil",
                            modifier = Modifier.width(120.dp).focusRequester(focusQtyHasil)
                                .onPreviewKeyEvent(PecahFormAddKeyHandler(viewModel, this@Column, focusSimpan)),
                        )
                        Text(state.hasilBarang?.nama ?: "", Modifier.weight(1f))
                        CustomButton(text = "TAMBAH", onClick = viewModel::addHasil, fillMaxWidth = false)
                    }

                    Column(Modifier.fillMaxWidth().heightIn(min = 40.dp)) {
                        Row(Modifier.padding(vertical = 4.dp)) {
                            // Each header pairs a label with a fixed width so the columns line up
                            // with the row cells below.
                            listOf("Kode" to 120.dp, "Nama" to 220.dp, "Qty" to 110.dp, "Satuan" to 80.dp, "HPP" to 120.dp, "Subtotal" to 130.dp).forEach { (j, w) ->
                                Text(j, Modifier.width(w), style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
                            }
                        }
                        HorizontalDivider()
                        if (state.hasilList.isEmpty()) Text("Belum ada barang hasil", color = MaterialTheme.colorScheme.onSurfaceVariant)
                        // Quantity edits address a row by `kode`, while delete addresses it by
                        // list index.
                        state.hasilList.forEachIndexed { i, h ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text(h.kode, Modifier.width(120.dp))
                                Text(h.nama, Modifier.width(220.dp), maxLines = 1)
                                // The field shows the formatted model quantity, and each edit
                                // sends the raw text to the view model.
                                CustomInput(
                                    value = formatInputNumber(h.qty),
                                    onValueChange = { viewModel.onQtyHasilRowChange(h.kode, it) },
                                    modifier = Modifier.width(100.dp),
                                    contentDescription = "Qty hasil ${h.kode}",
                                )
                                Text(h.satuan, Modifier.padding(start = 10.dp).width(70.dp))
                                Text(formatCurrency(h.hpp), Modifier.width(120.dp))
                                // The subtotal is HPP times quantity; for example, 2,500 × 4 =
                                // 10,000.
                                Text(formatCurrency(h.hpp * h.qty), Modifier.width(130.dp))
                                // This only asks for confirmation; the dialog below performs the
                                // removal.
                                IconButton(onClick = { viewModel.confirmDeleteHasil(i) }) { Icon(Icons.Default.Delete, contentDescription = "Hapus hasil ${h.kode}") }
                            }
                        }
                    }
                    // The two totals are shown side by side so the split value can be checked
                    // before saving.
                    Text(
                        "Nilai sumber ${formatCurrency(viewModel.getTotalNilaiSumber())} · nilai hasil ${formatCurrency(viewModel.getTotalNilaiHasil())}",
                        style = MaterialTheme.typography.labelLarge,
                    )
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Disabled with a loading indicator while `isSaving` is true.
                        CustomButton(
                            text = "SIMPAN",
                            onClick = viewModel::save,
                            enabled = !state.isSaving,
                            isLoading = state.isSaving,
                            fillMaxWidth = false,
                            modifier = Modifier.focusRequester(focusSimpan),
                        )
                        OutlinedButton(onClick = viewModel::newTransaction) { Text("BARU") }
                    }
                }
            }
        }
        // The toast level is read when the snackbar renders, after the message itself has been
        // cleared from state.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter)) { data -> CustomToastSnackbar(data, state.toastLevel) }
    }

    // `getOrNull` makes an out-of-range index show an empty code instead of throwing.
    if (state.showConfirmDeleteHasil) {
        CustomDialog(
            title = "Hapus barang hasil",
            message = "Hapus ${state.hasilList.getOrNull(state.deleteHasilIndex)?.kode.orEmpty()} dari daftar hasil?",
            onConfirm = viewModel::executeDeleteHasil,
            onDismiss = viewModel::cancelDeleteHasil,
            confirmText = "HAPUS",
            type = DialogType.QUESTION,
        )
    }
    // The message tells the user that deleting restores the source and result stock.
    if (state.showConfirmDeleteHistory) {
        CustomDialog(
            title = "Hapus pecah stok",
            message = "Hapus dokumen ${state.deleteHistoryTarget?.noTrx.orEmpty()}? Stok sumber dan hasil dikembalikan.",
            onConfirm = viewModel::executeDeleteHistory,
            onDismiss = viewModel::cancelDeleteHistory,
            confirmText = "HAPUS",
            type = DialogType.WARNING,
        )
    }
}
