package snr.keikopos.feature.master

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.WarrantyEntity
import snr.keikopos.global.CommonFilterChip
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
import snr.keikopos.theme.neonAqua
import snr.keikopos.theme.successSoft
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import snr.keikopos.global.CustomInput
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridTipe
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Verified
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.style.TextOverflow
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton

/**
 * Any status outside the three known values, including a different letter case, uses the neutral
 * onSurfaceVariant color.
 */
@Composable
fun warrantyStatusColor(status: String): Color = when (status) {
    "AKTIF" -> successSoft
    "KADALUARSA" -> MaterialTheme.colorScheme.error
    "KLAIM" -> neonAqua
    else -> MaterialTheme.colorScheme.onSurfaceVariant
}

@Composable
fun WarrantyScreen(
    onBack: () -> Unit,
    viewModel: WarrantyViewModel = remember { WarrantyViewModel() },
) {
    // Loads once when the screen enters the composition. The signal effect below reloads whenever
    // a background signal arrives.
    LaunchedEffect(Unit) {
        viewModel.load()
    }
    LaunchedEffectIsyarat {
        viewModel.load()
    }
    DisposableEffect(viewModel) {
        // Registers this view model's data source with the background process, which then raises
        // the BARANG main category signal. Registration is keyed on the view model instance.
        snr.keikopos.global.ProsesLatar.daftarPemicu(viewModel.lihatSemua()) { snr.keikopos.global.ProsesLatar.isyarat(snr.keikopos.global.IsyaratKategoriUtama.BARANG) }
        onDispose {
            // Must use the same source that was registered, or the trigger stays attached after
            // the screen leaves.
            snr.keikopos.global.ProsesLatar.lepasPemicu(viewModel.lihatSemua())
        }
    }
    val s = viewModel.state
    val isWide = CommonUiDimens.isWideScreen()
    val snackbarHostState = remember { SnackbarHostState() }
    var deleteTarget by remember { mutableStateOf<WarrantyEntity?>(null) }
    var klaimTarget by remember { mutableStateOf<WarrantyEntity?>(null) }
    val focusSearch = remember { FocusRequester() }
    val focusLama = remember { FocusRequester() }
    var urutKey by remember { mutableStateOf("tglMulai") }
    var urutNaik by remember { mutableStateOf(false) }
    // Holds the sorted copy shown by both the grid and the list. It starts empty and is filled by
    // the effect below, so the first frame after new data can still show the previous order.
    val sortedWarranties = remember { mutableStateOf<List<WarrantyEntity>>(emptyList()) }
    // Re-sorts the list whenever the data or the sort settings change.
    LaunchedEffect(s.warranties, urutKey, urutNaik) {
        // Keys not listed here, including "barang" from the sort chips, fall back to sorting by
        // start date. sortedBy is stable, so rows with equal keys keep their order from the view
        // model.
        val sorted = when (urutKey) {
            "tglMulai" -> s.warranties.sortedBy { it.tanggalMulai }
            "tglSelesai" -> s.warranties.sortedBy { it.tanggalSelesai }
            "status" -> s.warranties.sortedBy { it.status }
            "lama" -> s.warranties.sortedBy { it.lamaGaransi }
            else -> s.warranties.sortedBy { it.tanggalMulai }
        }
        // The sorted lists are ascending; when urutNaik is false (the default) the list is
        // reversed, so the screen opens newest start date first. Reversing also flips the order of
        // rows with equal keys.
        sortedWarranties.value = if (urutNaik) sorted else sorted.reversed()
    }
    // Shows each toast once and then clears it. If it were not cleared, the same text would not
    // start this effect again because the key would not change.
    LaunchedEffect(s.toast) {
        // showSnackbar suspends until the snackbar is dismissed, so clearToast runs only after
        // that. A new toast cancels this effect and restarts it with the new text.
        s.toast?.let { snackbarHostState.showSnackbar(it); viewModel.clearToast() }
    }
    Box(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.TopStart,
    ) {
        Column(Modifier.fillMaxSize()) {
            LocalHeaderSection("Garansi / Warranty", "Garansi spare part & status klaim", onBack)
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                run {
                    val urutList = listOf("tglMulai" to "Tgl Mulai", "barang" to "Barang", "tglSelesai" to "Tanggal Selesai", "status" to "Status", "lama" to "Lama Garansi")
                    BarisCariUrut(
                        isWide = isWide,
                        pilihanUrut = urutList,
                        urutKey = urutKey,
                        onUrutKey = { urutKey = it },
                        urutNaik = urutNaik,
                        onUrutNaik = { urutNaik = it },
                    ) { m ->
                        OutlinedTextField(
                            s.search,
                            viewModel::onSearch,
                            m.hideKeyboardOnSearch().focusRequester(focusSearch),
                            label = { Text("Cari kode / nama barang / IMEI") },
                            singleLine = true,
                        )
                    }
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                    ) {
                        CustomButton("Tambah Garansi", viewModel::openAdd, Modifier.widthIn(min = 150.dp))
                    }
                }
            }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // A blank filter means no status filter, so "Semua" stays selected for an empty or
                // whitespace-only value.
                CommonFilterChip("Semua", s.filterStatus.isBlank(), { viewModel.onFilterStatus("") })
                // These three statuses must match the strings in warrantyStatusColor and the
                // form's status dropdown.
                listOf("AKTIF", "KADALUARSA", "KLAIM").forEach { st ->
                    CommonFilterChip(st, s.filterStatus == st, { viewModel.onFilterStatus(st) })
                }
            }
            Spacer(Modifier.height(8.dp))

            // The loading spinner replaces the whole list area. The header, search field and
            // filter chips stay visible while loading.
            if (s.isLoading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else if (CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()) {
                // Remembered without keys, so the column set and the cell text used by the grid
                // are fixed for the life of this composition.
                val dataGridState = remember {
                    // kodeGaransi identifies each row. If two warranties share a code, the grid
                    // and the LazyColumn below would have duplicate keys.
                    DataGridState(kolomGaransi(), rowKey = { it.kodeGaransi }) { w, kolom ->
                        when (kolom) {
                            "tglMulai" -> w.tanggalMulai.orEmpty()
                            "tglSelesai" -> w.tanggalSelesai.orEmpty()
                            "status" -> w.status
                            "lama" -> w.lamaGaransi.orEmpty()
                            else -> w.kodeBarang.orEmpty()
                        }
                    }
                }
                DesktopDataGrid(
                    state = dataGridState,
                    items = sortedWarranties.value,
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = DesktopMetrics.cellPadX),
                    emptyTitle = "Belum ada garansi",
                    emptySubtitle = "Tambah garansi lewat tombol di atas.",
                    densityDp = DesktopMetrics.ctlHSm * 3,
                    onRowClick = { w -> viewModel.openEdit(w) },
                    rowActions = { w ->
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            TextButton(onClick = { viewModel.openEdit(w) }) { Text("Edit") }
                            TextButton(onClick = { klaimTarget = w }) { Text("Klaim") }
                            // The delete action is offered only when the permission check passes.
                            // Edit and claim are shown to everyone here.
                            if (CommonAuth.canDeleteWarranty()) {
                                TextButton(onClick = { deleteTarget = w }) {
                                    Text("Hapus", color = MaterialTheme.colorScheme.error)
                                }
                            }
                        }
                    },
                    renderCell = { w, col -> warrantyCell(s, w, col) },
                )
            } else {
                LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    items(sortedWarranties.value, key = { it.kodeGaransi }) { w ->
                        Card(
                            Modifier.fillMaxWidth().padding(vertical = 4.dp)
                                .clickable { viewModel.openEdit(w) },
                        ) {
                            Column(Modifier.padding(12.dp)) {
                                Row(
                                    verticalAlignment = Alignment.CenterVertically,
                                    modifier = Modifier.fillMaxWidth(),
                                ) {
                                    Text(
                                        w.kodeBarang.orEmpty(),
                                        fontWeight = FontWeight.SemiBold,
                                        modifier = Modifier.weight(1f),
                                    )
                                    CommonStatusChip(w.status, warrantyStatusColor(w.status))
                                }
                                Text("IMEI: ${w.imei.orEmpty()}", style = MaterialTheme.typography.bodySmall)
                                Text(
                                    "Nomor SN: ${w.noSeriesn.orEmpty()} · Lama: ${w.lamaGaransi.orEmpty()}",
                                    style = MaterialTheme.typography.bodySmall,
                                )
                                Text(
                                    "Mulai ${w.tanggalMulai.orEmpty()} · Selesai ${w.tanggalSelesai.orEmpty()}",
                                    style = MaterialTheme.typography.bodySmall,
                                )
                                Text(
                                    "Lokasi: ${w.lokasi.orEmpty()}",
                                    style = MaterialTheme.typography.bodySmall,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                            // Same delete permission check as in the grid, so both layouts offer
                            // the same actions.
                            if (CommonAuth.canDeleteWarranty()) {
                                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                                    TextButton(onClick = { deleteTarget = w }) {
                                        Text("Hapus", color = MaterialTheme.colorScheme.error)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).padding(12.dp))

        // The sheet is composed only while showForm is true, so its sheet state and field focus
        // are created anew each time it opens.
        if (s.showForm) {
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            CommonFormSheet(
                show = s.showForm,
                onClose = viewModel::closeForm,
                title = if (s.editing == null) "Tambah Garansi" else "Edit Garansi",
                sheetState = sheetState,
                isWide = isWide,
            ) {
                // Numbers that also appear as serial numbers are removed from the IMEI choices, so
                // one value is not offered twice. For example, IMEI options [A, B, C] with serial
                // options [B] leave [A, C].
                val nomorList = s.imeiOptions - s.noSeriesnOptions.toSet()
                if (isWide) {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        CommonDropdownInput(
                            "Nama Barang", s.barangOptions, s.kodeBarang,
                            { viewModel.onKodeBarang(it) },
                            Modifier.weight(1f),
                        )
                        CommonDropdownInput(
                            "Nomor SN & IMEI", nomorList, s.imei,
                            { viewModel.onImei(it) },
                            Modifier.weight(1f),
                        )
                    }
                } else {
                    CommonDropdownInput(
                        "Nama Barang", s.barangOptions, s.kodeBarang,
                        { viewModel.onKodeBarang(it) },
                    )
                    CommonDropdownInput(
                        "Nomor SN & IMEI", nomorList, s.imei,
                        { viewModel.onImei(it) },
                    )
                }
                CommonDropdownInput(
                    "Status", listOf("AKTIF", "KADALUARSA", "KLAIM"), s.status,
                    { viewModel.onStatus(it) },
                )
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    OutlinedTextField(
                        s.lamaGaransi, viewModel::onLamaGaransi,
                        Modifier.weight(1f).imeAction(ImeAction.Next).focusRequester(focusLama),
                        label = { Text("Lama Garansi (Bulan)") },
                        singleLine = true,
                    )
                    Box(Modifier.weight(1f)) {
                        CommonDatePickerField(
                            "Tanggal Mulai", s.tanggalMulai,
                            { viewModel.onTanggalMulai(it) },
                            isError = s.errors.containsKey(WarrantyFormError.TanggalMulai),
                            supportingText = s.errors[WarrantyFormError.TanggalMulai],
                            iconOnly = !isWide,
                        )
                    }
                }
                Row(
                    Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Box(Modifier.weight(1f)) {
                        CommonDatePickerField(
                            "Tanggal Selesai", s.tanggalSelesai,
                            { viewModel.onTanggalSelesai(it) },
                            isError = s.errors.containsKey(WarrantyFormError.TanggalSelesai),
                            supportingText = s.errors[WarrantyFormError.TanggalSelesai],
                            iconOnly = !isWide,
                        )
                    }
                }
                // Without write permission the form still opens but has no save or cancel row; it
                // can still be closed through onClose.
                if (CommonAuth.canWriteWarranty()) {
                    FormActionRow(
                        onSave = viewModel::save,
                        onCancel = viewModel::closeForm,
                        saveText = if (s.editing == null) "Simpan Garansi" else "Update Garansi",
                        isWide = isWide,
                    )
                }
            }
        }

        // Each dialog is shown while its target is set. Both confirm and dismiss clear the target,
        // so the dialog closes either way.
        klaimTarget?.let { w ->
            CustomDialog(
                title = "Klaim Garansi?",
                text = "Garansi ${w.kodeBarang ?: ""} akan ditandai KLAIM.",
                type = DialogType.QUESTION,
                confirmText = "KLAIM",
                onConfirm = { viewModel.klaim(w); klaimTarget = null },
                dismissText = "BATAL",
                onDismiss = { klaimTarget = null },
                buttonCount = 2,
            )
        }

        deleteTarget?.let { w ->
            CustomDialog(
                title = "Hapus Garansi?",
                text = "Garansi ${w.kodeBarang ?: ""} akan dihapus dari daftar.",
                type = DialogType.QUESTION,
                confirmText = "HAPUS",
                onConfirm = { viewModel.delete(w); deleteTarget = null },
                dismissText = "BATAL",
                onDismiss = { deleteTarget = null },
                buttonCount = 2,
            )
        }
    }
}

/** Kolom grid garansi. */
private fun kolomGaransi(): List<DataGridColumn> = listOf(
    DataGridColumn("barang",  "Barang",  2.0f, tipe = DataGridTipe.TEKS),
    DataGridColumn("kode",    "Kode",    1.1f, tipe = DataGridTipe.TEKS),
    DataGridColumn("status",  "Status",  0.9f, align = DataGridAlign.TENGAH, tipe = DataGridTipe.BADGE, false),
    DataGridColumn("mulai",   "Mulai",   1.0f, tipe = DataGridTipe.TANGGAL),
    DataGridColumn("selesai", "Selesai", 1.0f, tipe = DataGridTipe.TANGGAL),
    DataGridColumn("lama",    "Lama",    0.7f, align = DataGridAlign.AKHIR),
    DataGridColumn("invoice", "Invoice", 1.2f, bisaUrut = false),
    DataGridColumn("catatan", "Catatan", 1.5f, bisaUrut = false),
)

/** Nilai sel per kolom untuk baris garansi; nilai desimal hanya untuk kolom Lama. */
private fun nilaiGaransi(w: WarrantyEntity, key: String): DataGridNilai = when (key) {
    "barang"  -> DataGridNilai(w.kodeBarang ?: "")
    "kode"    -> DataGridNilai(w.kodeBarang ?: "")
    "status"  -> DataGridNilai(w.status)
    "mulai"   -> DataGridNilai(w.tglMulai ?: "")
    "selesai" -> DataGridNilai(w.tglSelesai ?: "")
    "lama"    -> DataGridNilai("${w.lamaGaransi} hari", w.lamaGaransi.toDouble())
    "invoice" -> DataGridNilai(w.serviceNoTrx ?: "")
    "catatan" -> DataGridNilai(w.catatan ?: "")
    else      -> DataGridNilai("")
}

// ================================================================
// KOMPONEN PENDUKUNG
// ================================================================

@Composable
private fun WarrantySearchBar(uiState: WarrantyUiState, viewModel: WarrantyViewModel, focusSearch: FocusRequester, mod: Modifier) {
    // Every keystroke goes straight to viewModel.onSearchChanged, so the query is applied as it is
    // typed and there is no separate submit step. That is why the Done action has an empty
    // handler: pressing it adds no extra search or navigation. The FocusRequester is attached
    // after the caller's modifier, so whoever owns focusSearch can move focus into this field. The
    // query shown always comes from uiState.searchQuery, not from local state, so the field
    // reflects whatever value the view model holds after each change.
    CustomInput(
        value           = uiState.searchQuery,
        onValueChange   = viewModel::onSearchChanged,
        placeholder     = "Cari barang/kode",
        modifier        = mod
            .focusRequester(focusSearch),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(onDone = { }),
        a11yLabel       = "Pencarian garansi",
        isSearch        = true
    )
}

@Composable
private fun warrantyRowActions(viewModel: WarrantyViewModel, klaimTarget: MutableState<WarrantyEntity?>, deleteTarget: MutableState<WarrantyEntity?>, w: WarrantyEntity) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Klaim hanya relevan saat AKTIF
        if (w.status == "AKTIF") {
            CustomIconButton(icon = Icons.Default.Verified,
                onClick = { openKlaim(w, klaimTarget) },
                label = "Klaim",
                color = neonAqua,
                height = DesktopMetrics.ctlHSm,
                tipTitle = "Klaim garansi")
        }
        CustomIconButton(icon = Icons.Default.Edit,
            onClick = { viewModel.openEdit(w) },
            label = "Edit garansi",
            color = MaterialTheme.colorScheme.secondary,
            height = DesktopMetrics.ctlHSm,
            tipTitle = "Buka form edit garansi ini")
        CustomIconButton(icon = Icons.Default.Delete,
            onClick = { openDelete(w, deleteTarget) },
            label = "Hapus garansi",
            color = MaterialTheme.colorScheme.error,
            height = DesktopMetrics.ctlHSm,
            tipTitle = "Hapus garansi ini")
    }
}

@Composable
private fun warrantyCell(state: WarrantyUiState, w: WarrantyEntity, kolom: DataGridColumn) {
    if (kolom.key == "barang") {
        // Sumber kebenaran barang adalah v_BarangModel (kode -> nama)
        val model = state.barangs.firstOrNull { it.kode == w.kodeBarang }
        // Falls back to the raw kode when no barang matches, and to an empty string when the kode
        // is null.
        Text(text = model?.nama ?: (w.kodeBarang ?: ""),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1)
    } else if (kolom.key == "status") {
        // Chip status garansi berwarna
        BadgeBox(text = w.status, color = warrantyStatusColor(w.status))
    } else if (kolom.key == "lama") {
        // The duration is shown in days, e.g. a lamaGaransi of 30 displays as "30 hari".
        Text(text = "${w.lamaGaransi} hari",
            maxLines = 1)
    } else {
        val nilai = nilaiGaransi(w, kolom.key)
        Text(text = nilai.teks,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1)
    }
}

/**
 * Row identity for the lazy list is the warranty id, so ids must be unique within the list or
 * composition keys collide.
 */
private fun warrantyKey(warranty: WarrantyEntity): Any {
    return warranty.id
}

private fun LazyListScope.warrantyItems(state: WarrantyUiState, viewModel: WarrantyViewModel, sortedWarranties: MutableState<List<WarrantyEntity>>, klaimTarget: MutableState<WarrantyEntity?>, deleteTarget: MutableState<WarrantyEntity?>) {
    // The empty-state row is added alongside the items call; with an empty list the items call
    // adds nothing, so only the placeholder shows.
    if (currentSortedWarranties(sortedWarranties).isEmpty()) {
        item {
            TableKosongState()
        }
    }
    items(currentSortedWarranties(sortedWarranties),
        key = { warrantyKey(it) }) { w ->
        TableRowItem(selected = w.id == (state.draft?.id ?: "").takeIf { it.isNotBlank() },
            onClick = { viewModel.openEdit(w) },
            trailing = {
                warrantyRowActions(viewModel,
                    klaimTarget,
                    deleteTarget,
                    w)
            }) {
            kolomTampil.forEach { kolom ->
                TableCell(width = cellWidth(kolom)) {
                    warrantyCell(state, w, kolom)
                }
            }
        }
    }
}

/**
 * Input may be a display name or a kode; a name found in the map is stored as its kode, so the
 * draft always receives the kode when one is known.
 */
private fun updateKodeBarang(viewModel: WarrantyViewModel, barangMap: Map<String, String>, it: String) {
    // Normalkan ke kode; nilai yang tidak ada di peta dipakai apa adanya
    val kode = barangMap[it] ?: it
    viewModel.update("kodeBarang", kode)
}

/**
 * The typed text is ignored; this only moves focus to the Lama field.
 */
private fun requestLamaFocus(focusLama: FocusRequester, it: String) {
    // Lompat ke kolom Lama
    focusLama.requestFocus()
}

private fun updateLamaGaransi(viewModel: WarrantyViewModel, it: String) {
    viewModel.update("lamaGaransi", it)
}

/**
 * Keyboard action scope is unused; pressing the IME action saves the current draft.
 */
private fun saveWarranty(viewModel: WarrantyViewModel, keyboardScope: KeyboardActionScope) {
    viewModel.save()
}

private fun updateStatus(viewModel: WarrantyViewModel, it: String) {
    viewModel.update("status", it)
}

private fun updateTglMulai(viewModel: WarrantyViewModel, it: String) {
    viewModel.update("tglMulai", it)
}

private fun updateTglSelesai(viewModel: WarrantyViewModel, it: String) {
    viewModel.update("tglSelesai", it)
}
