/*
 * Shows the warranty list, where users can search, filter by status, sort, add or edit a warranty
 * through a bottom-sheet form, mark it as claimed, and delete it. All data comes from
 * WarrantyViewModel.state: sorting happens locally into sortedWarranties, and that list feeds
 * either a desktop data grid or a lazy list, depending on the platform. Form fields send their
 * edits back through viewModel.update with a field-name key. The claim and delete confirmations
 * are driven by two nullable target states; setting a target opens its dialog, and clearing it
 * closes the dialog.
 */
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
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomButtonVariant

@Composable
fun warrantyStatusColor(status: String): Color = when (status) {
    "AKTIF" -> successSoft
    "KADALUARSA" -> MaterialTheme.colorScheme.error
    "KLAIM" -> neonAqua
    else -> MaterialTheme.colorScheme.onSurfaceVariant
}

/**
 * The default view model is remembered, so it lives as long as this screen stays in composition
 * and is rebuilt when the screen re-enters.
 */
@Composable
fun WarrantyScreen(
    onBack: () -> Unit,
    viewModel: WarrantyViewModel = remember { WarrantyViewModel() },
) {
    // Loads once when the screen first composes; the LaunchedEffectIsyarat block below runs the
    // same load again whenever that helper fires it.
    LaunchedEffect(Unit) {
        viewModel.load()
    }
    LaunchedEffectIsyarat {
        viewModel.load()
    }
    val s = viewModel.state
    val isWide = CommonUiDimens.isWideScreen()
    val snackbarHostState = remember { SnackbarHostState() }
    // The MutableState objects are kept as well as the delegates because they are handed to
    // WarrantyItemContent, which lets list rows open the claim and delete dialogs.
    val deleteTargetState = remember { mutableStateOf<WarrantyEntity?>(null) }
    var deleteTarget by deleteTargetState
    val klaimTargetState = remember { mutableStateOf<WarrantyEntity?>(null) }
    var klaimTarget by klaimTargetState
    val focusSearch = remember { FocusRequester() }
    val focusLama = remember { FocusRequester() }
    // The default sort is tglMulai with urutNaik false, which shows the largest start date first.
    var urutKey by remember { mutableStateOf("tglMulai") }
    var urutNaik by remember { mutableStateOf(false) }
    // Starts empty and is filled only by the effect below, so the first frame renders no rows even
    // when s.warranties already has data.
    val sortedWarranties = remember { mutableStateOf<List<WarrantyEntity>>(emptyList()) }
    // Re-sorts the list whenever the data or the sort settings change.
    LaunchedEffect(s.warranties, urutKey, urutNaik) {
        // Keys not listed here fall back to sorting by start date. sortedBy is stable, so rows
        // with equal keys keep their order from the view model.
        val sorted = when (urutKey) {
            "tglMulai" -> s.warranties.sortedBy { it.tglMulai }
            "barang" -> s.warranties.sortedBy { it.kodeBarang }
            "tglSelesai" -> s.warranties.sortedBy { it.tglSelesai }
            "status" -> s.warranties.sortedBy { it.status }
            "lama" -> s.warranties.sortedBy { it.lamaGaransi }
            else -> s.warranties.sortedBy { it.tglMulai }
        }
        // sortedBy sorts ascending and puts null keys first, so descending order reverses that.
        // For example, start dates [null, "A", "B"] become ["B", "A", null].
        sortedWarranties.value = if (urutNaik) sorted else sorted.reversed()
    }
    // showSnackbar suspends until the snackbar is dismissed or times out, so clearToast runs only
    // after that. If s.toast changes in the meantime, this effect is cancelled and restarted with
    // the new text.
    LaunchedEffect(s.toast) {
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
                    // Each key must match a branch of the sort effect, or it falls back to start
                    // date. Note that "barang" sorts by kodeBarang, not by the displayed name.
                    val urutList = listOf("tglMulai" to "Tgl Mulai", "barang" to "Barang", "tglSelesai" to "Tanggal Selesai", "status" to "Status", "lama" to "Lama Garansi")
                    BarisCariUrut(
                        isWideScreen = isWide,
                        opsiUrut = urutList,
                        urutKey = urutKey,
                        onUrutKeyChange = { urutKey = it },
                        urutNaik = urutNaik,
                        onToggleNaik = { urutNaik = it },
                    ) { m ->
                        OutlinedTextField(
                            s.searchQuery,
                            viewModel::onSearch,
                            m.focusRequester(focusSearch),
                            label = { Text("Cari kode / nama barang / IMEI") },
                            singleLine = true,
                        )
                    }
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End,
                    ) {
                        // Opens the form in add mode; the sheet below decides between add and edit
                        // by checking whether s.editing is null.
                        CustomButton("Tambah Garansi", viewModel::openAdd, Modifier.widthIn(min = 150.dp))
                    }
                }
            }
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // "Semua" is selected whenever filterStatus is blank, and choosing it sends "" to
                // clear the filter.
                CommonFilterChip("Semua", s.filterStatus.isBlank(), { viewModel.onFilterStatus("") })
                listOf("AKTIF", "KADALUARSA", "KLAIM").forEach { st ->
                    CommonFilterChip(st, s.filterStatus == st, { viewModel.onFilterStatus(st) })
                }
            }
            Spacer(Modifier.height(8.dp))

            // Loading takes priority over both layouts, so the grid or list is hidden while
            // s.isLoading is true.
            if (s.isLoading) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            } else if (CommonUiDimens.isDesktopLayoutActive() && !CommonUiDimens.isAndroid()) {
                // Remembered without keys, so the column set and the id and value functions are
                // fixed for as long as this branch stays composed.
                val dataGridState = remember {
                    DataGridState(kolomGaransi(), { w: WarrantyEntity -> w.id }) { w, kolom ->
                        nilaiGaransi(w, kolom)
                    }
                }
                DesktopDataGrid(
                    state = dataGridState,
                    rows = sortedWarranties.value,
                    modifier = Modifier.fillMaxWidth().weight(1f).padding(horizontal = DesktopMetrics.cellPadX),
                    kosongJudul = "Belum ada garansi",
                    kosongDeskripsi = "Tambah garansi lewat tombol di atas.",
                    lebarAksi = DesktopMetrics.ctlHSm * 9,
                    onRowClick = { w -> viewModel.openEdit(w) },
                    aksiBaris = { w ->
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            TextButton(onClick = { viewModel.openEdit(w) }) { Text("Edit") }
                            // Sets klaimTarget only; the actual claim happens when the
                            // confirmation dialog is accepted.
                            TextButton(onClick = { klaimTarget = w }) { Text("Klaim") }
                            // The delete action is shown only when CommonAuth.canDeleteWarranty()
                            // returns true.
                            if (CommonAuth.canDeleteWarranty()) {
                                TextButton(onClick = { deleteTarget = w }) {
                                    Text("Hapus", color = MaterialTheme.colorScheme.error)
                                }
                            }
                        }
                    },
                    renderSel = { w, col -> warrantyCell(s, w, col) },
                )
            } else {
                LazyColumn(Modifier.fillMaxSize().padding(horizontal = 16.dp)) {
                    // Reads the current sorted snapshot. Keying items by id lets rows keep their
                    // identity when a re-sort moves them.
                    val baris = sortedWarranties.value
                    items(baris.size, key = { baris[it].id }) { i ->
                        WarrantyItemContent(baris, s, viewModel, klaimTargetState, deleteTargetState).invoke(this, i)
                    }
                }
            }
        }

        SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).padding(12.dp))

        // The sheet is composed only while showForm is true, so the visible argument is always
        // true here, and the sheet state is recreated on each opening.
        if (s.showForm) {
            // skipPartiallyExpanded makes the sheet open straight to full height instead of
            // stopping at a half state.
            val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
            CommonFormSheet(
                visible = s.showForm,
                onDismiss = viewModel::closeForm,
                title = if (s.editing == null) "Tambah Garansi" else "Edit Garansi",
                sheetState = sheetState,
                isWide = isWide,
            ) {
                // Barang dipilih lewat namanya; yang disimpan kodenya (updateKodeBarang).
                val barangMap = remember(s.barangs) { s.barangs.associate { (it.nama ?: it.kode) to it.kode } }
                // Shows the name of the barang whose kode matches, falls back to its kode when the
                // name is null, and uses the raw s.kodeBarang when no barang matches.
                val namaBarang = s.barangs.firstOrNull { it.kode == s.kodeBarang }?.let { it.nama ?: it.kode } ?: s.kodeBarang
                // The options are barangMap's keys. associate keeps the last pair for a repeated
                // key, so two barang with the same name appear once and map to the later kode.
                CustomExposedDropdown(
                    namaBarang, "Nama Barang", barangMap.keys.toList(),
                    { updateKodeBarang(viewModel, barangMap, it) },
                    Modifier.fillMaxWidth(),
                    onNext = { focusLama.requestFocus() },
                )
                CustomExposedDropdown(
                    s.status, "Status", listOf("AKTIF", "KADALUARSA", "KLAIM"),
                    { updateStatus(viewModel, it) },
                    Modifier.fillMaxWidth(),
                )
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // focusLama is attached here so that onNext on the barang dropdown moves the
                    // cursor straight to this field.
                    CustomInput(
                        s.lamaGaransi, { updateLamaGaransi(viewModel, it) },
                        modifier = Modifier.weight(1f).focusRequester(focusLama),
                        label = "Lama Garansi (Hari)",
                    )
                    CustomDateInput(s.tglMulai, { updateTglMulai(viewModel, it) }, "Tanggal Mulai", Modifier.weight(1f))
                }
                CustomDateInput(s.tglSelesai, { updateTglSelesai(viewModel, it) }, "Tanggal Selesai", Modifier.fillMaxWidth())
                s.error?.let { Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall) }
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomButton("Batal", viewModel::closeForm, Modifier.weight(1f), variant = CustomButtonVariant.Neutral)
                    // The label follows the same editing check as the sheet title, and isLoading
                    // reflects s.isSaving while the save is running.
                    CustomButton(if (s.editing == null) "Simpan Garansi" else "Update Garansi", viewModel::save, Modifier.weight(1f), isLoading = s.isSaving)
                }
            }
        }

        // Confirming calls klaim and then clears the target, which removes the dialog. A null
        // kodeBarang shows as an empty code in the message.
        klaimTarget?.let { w ->
            CustomDialog(
                title = "Klaim Garansi?",
                message = "Garansi ${w.kodeBarang ?: ""} akan ditandai KLAIM.",
                type = DialogType.QUESTION,
                confirmText = "KLAIM",
                onConfirm = { viewModel.klaim(w); klaimTarget = null },
                dismissText = "BATAL",
                onDismiss = { klaimTarget = null },
                buttonCount = 2,
            )
        }

        // Mirrors the claim dialog: confirming deletes the row through the view model and clears
        // deleteTarget.
        deleteTarget?.let { w ->
            CustomDialog(
                title = "Hapus Garansi?",
                message = "Garansi ${w.kodeBarang ?: ""} akan dihapus dari daftar.",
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
private fun warrantyCell(state: WarrantyUiState, w: WarrantyEntity, kolom: DataGridColumn) {
    // The grid calls this through renderSel for every cell. The barang, status and lama columns
    // get custom rendering, and every other column shows the text from nilaiGaransi. For barang,
    // nilaiGaransi returns the kode, while this cell shows the name.
    if (kolom.key == "barang") {
        // Sumber kebenaran barang adalah v_BarangModel (kode -> nama)
        val model = state.barangs.firstOrNull { it.kode == w.kodeBarang }
        // Looks up the barang by kode: a barang named "Baterai" shows "Baterai", one with a null
        // name shows its kode, and an unmatched row shows kodeBarang or "".
        Text(text = model?.nama ?: (w.kodeBarang ?: ""),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1)
    } else if (kolom.key == "status") {
        // Chip status garansi berwarna
        BadgeBox(text = w.status, color = warrantyStatusColor(w.status))
    } else if (kolom.key == "lama") {
        // Built with the same text as the lama value in nilaiGaransi, but without ellipsis
        // overflow.
        Text(text = "${w.lamaGaransi} hari",
            maxLines = 1)
    } else {
        // Any key that nilaiGaransi does not handle produces an empty cell.
        val nilai = nilaiGaransi(w, kolom.key)
        Text(text = nilai.teks,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1)
    }
}

/**
 * Returns the row id, the same value used as the key by the grid and the lazy list.
 */
private fun warrantyKey(warranty: WarrantyEntity): Any {
    return warranty.id
}

/**
 * The dropdown reports the chosen name, and the map converts it to a kode. For example, with
 * {"Baterai" -> "BT01"}, choosing "Baterai" stores "BT01", while text not in the map is stored
 * exactly as given.
 */
private fun updateKodeBarang(viewModel: WarrantyViewModel, barangMap: Map<String, String>, it: String) {
    // Normalkan ke kode; nilai yang tidak ada di peta dipakai apa adanya
    val kode = barangMap[it] ?: it
    viewModel.update("kodeBarang", kode)
}

/**
 * Ignores its string argument and only moves focus to the lama field.
 */
private fun requestLamaFocus(focusLama: FocusRequester, it: String) {
    // Lompat ke kolom Lama
    focusLama.requestFocus()
}

/**
 * Passes the typed text to the view model unchanged under the key "lamaGaransi"; no parsing
 * happens here.
 */
private fun updateLamaGaransi(viewModel: WarrantyViewModel, it: String) {
    viewModel.update("lamaGaransi", it)
}

/**
 * Ignores the keyboard scope and triggers the same save as the form button.
 */
private fun saveWarranty(viewModel: WarrantyViewModel, keyboardScope: KeyboardActionScope) {
    viewModel.save()
}

/**
 * Stores the dropdown choice under the key "status", using one of the three values listed in the
 * form.
 */
private fun updateStatus(viewModel: WarrantyViewModel, it: String) {
    viewModel.update("status", it)
}

/**
 * Stores the start-date text from CustomDateInput under the key "tglMulai".
 */
private fun updateTglMulai(viewModel: WarrantyViewModel, it: String) {
    viewModel.update("tglMulai", it)
}

/**
 * Stores the end-date text under the key "tglSelesai"; nothing here ties it to tglMulai or
 * lamaGaransi.
 */
private fun updateTglSelesai(viewModel: WarrantyViewModel, it: String) {
    viewModel.update("tglSelesai", it)
}
