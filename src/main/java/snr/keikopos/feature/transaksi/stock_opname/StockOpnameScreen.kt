/*
 * Compose screen for stock opname. The user picks a location and an item by code, barcode or batch
 * number, types the physically counted stock and saves. Every value shown comes from the view
 * model's StockOpnameState, and every input is forwarded back to it. Focus moves and toasts are
 * requested through state fields (focusTarget, toastMessage), which the screen applies and then
 * clears via the view model. Below the form, a paged and date-filtered history grid lets rows be
 * deleted or restored. Dialogs for duplicate opname, new batch and user authorisation appear
 * whenever their state fields are set. StockOpnameFullScreenBinding hosts the screen as a
 * navigator destination.
 */
package snr.keikopos.feature.transaksi.stock_opname

import snr.keikopos.feature.shared.PilihUnitDialog
import snr.keikopos.feature.shared.PilihVarianDialog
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.akuntansi.rememberViewModelLayar
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DesktopMetrics
import snr.keikopos.global.DialogType
import snr.keikopos.global.desktop.DataGridAlign
import snr.keikopos.global.desktop.DataGridColumn
import snr.keikopos.global.desktop.DataGridNilai
import snr.keikopos.global.desktop.DataGridState
import snr.keikopos.global.desktop.DataGridTipe
import snr.keikopos.global.desktop.DesktopDataGrid
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatInputNumber
import snr.keikopos.global.toDoubleLocale
import snr.keikopos.models.StockOpnameModel

/** Layar stock opname penuh (navigator); kembali menutupnya. */
class StockOpnameFullScreenBinding(private val initialKode: String? = null) : Screen {
    @Composable
    override fun Content() {
        val nav = LocalNavigator.currentOrThrow
        // Back pops this destination off the navigator, and initialKode is forwarded unchanged to
        // the screen and its view model.
        CommonGradientBackground { StockOpnameScreen(onBack = { nav.pop() }, initialKode = initialKode) }
    }
}

/**
 * Stock opname: pilih lokasi dan barang (kode, barcode varian/unit, atau nomor batch), isi stok
 * hasil hitung; selisih terhadap stok tercatat menggeser stok lokasi saat disimpan. Riwayat per
 * periode bisa dicari, dihapus dan dipulihkan (izin Editing, atau otorisasi user yang berhak).
 */
@Composable
fun StockOpnameScreen(onBack: () -> Unit, initialKode: String? = null) {
    val switcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // The view model is remembered per initialKode. When the helper yields null, the screen draws
    // nothing in that composition.
    val viewModel = rememberViewModelLayar(initialKode) { StockOpnameViewModel(switcher, sessionManager, initialKode) } ?: return
    val state = viewModel.state
    val snackbar = remember { SnackbarHostState() }
    val scopeLayar = rememberCoroutineScope()
    val fokusKode = remember { FocusRequester() }
    val fokusSekarang = remember { FocusRequester() }
    val fokusKeterangan = remember { FocusRequester() }
    // The typed text is held locally so the field shows exactly what the user typed. It is reset
    // from the model's sekarang only when the opname id, item code or recorded stock changes, and
    // it stays empty while no item code is set.
    var teksSekarang by remember(state.opname.id, state.opname.kodeBarang, state.opname.sebelum) {
        mutableStateOf(if (state.opname.kodeBarang.isNullOrBlank()) "" else formatInputNumber(state.opname.sekarang))
    }

    // History is loaded once, when the screen first enters composition.
    LaunchedEffect(Unit) { viewModel.loadHistory() }
    LaunchedEffect(state.toastMessage) {
        val pesan = state.toastMessage ?: return@LaunchedEffect
        // Tampil di scope layar: menghapus pesan di state memulai ulang efek ini.
        scopeLayar.launch { snackbar.showSnackbar(pesan) }
        // The message is cleared immediately rather than after display, so posting the same text
        // again later still counts as a new value.
        viewModel.consumeToast()
    }
    LaunchedEffect(state.focusTarget) {
        val f = when (state.focusTarget) {
            StockOpnameState.FocusTarget.KODE_BARANG -> fokusKode
            StockOpnameState.FocusTarget.SEKARANG -> fokusSekarang
            StockOpnameState.FocusTarget.KETERANGAN -> fokusKeterangan
            null -> null
        }
        // requestFocus throws if the target field is not attached, so failures are ignored. The
        // target is reset either way, which lets the same target be requested again.
        if (f != null) { runCatching { f.requestFocus() }; viewModel.updateFocusTarget(null) }
    }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CommonTopAppBar(
                title = "Stock Opname",
                subtitle = "No. ${state.opname.noTrx}",
                onBack = onBack,
                actions = ComposableSingletonsStockOpnameScreenKt.topBarActions,
            )
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Options are plain location codes, and an unset location shows as empty.
                CustomExposedDropdown(
                    value = state.selectedLokasi.orEmpty(),
                    label = "Lokasi",
                    options = state.listLokasi.map { it.kode },
                    onValueChange = viewModel::onLokasiChanged,
                    modifier = Modifier.width(160.dp),
                )
                CustomInput(
                    value = state.kodeBarang,
                    onValueChange = viewModel::onKodeBrgChanged,
                    label = "Kode / Barcode / No. Batch",
                    modifier = Modifier.width(260.dp).focusRequester(fokusKode).onPreviewKeyEvent {
                        // Enter or numpad Enter on key-down runs the item lookup and consumes the
                        // event. Key-up and all other keys pass through to the field.
                        if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) { viewModel.cekBarang(); true } else false
                    },
                    trailingIcon = { IconButton(onClick = viewModel::cekBarang, modifier = Modifier.semantics { contentDescription = "Cek Barang" }) { ComposableSingletonsStockOpnameScreenKt.searchIcon() } },
                )
                Column(Modifier.weight(1f)) {
                    Text(state.opname.namaBarang ?: "—", fontWeight = FontWeight.SemiBold)
                    // Only the extras that are set are listed. For example, a chosen varian plus a
                    // batch with no expiry joins as "varian X · batch B1 (exp -)".
                    val tambahan = listOfNotNull(
                        state.selectedVarianLabel.takeIf { it.isNotBlank() }?.let { "varian $it" },
                        state.selectedUnitLabel.takeIf { it.isNotBlank() }?.let { "unit $it" },
                        state.selectedBatch?.let { "batch ${it.noBatch} (exp ${it.tglExpired ?: "-"})" },
                    )
                    if (tambahan.isNotEmpty()) Text(tambahan.joinToString(" · "), style = MaterialTheme.typography.labelMedium)
                }
            }
            if (state.showVarianSelector) PilihVarianDialog(state.varianOptions, viewModel::dismissVarian, viewModel::selectVarian)
            if (state.showUnitSelector) PilihUnitDialog(state.unitOptions, 0.0, viewModel::dismissUnit, viewModel::selectUnit)
            // The batch row appears when batches are already loaded. It also appears when an item
            // is chosen and the company type is APOTEK, MANUFAKTUR or RETAIL. With no company or
            // another type, the row needs loaded batches.
            if (state.availableBatches.isNotEmpty() || (!state.opname.kodeBarang.isNullOrBlank() && sessionManager.currentPerusahaan?.tipeUsaha in listOf("APOTEK", "MANUFAKTUR", "RETAIL"))) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomInput(value = state.inputNoBatch, onValueChange = viewModel::onBatchInputChange, label = "No. Batch", modifier = Modifier.width(180.dp))
                    Row(Modifier.weight(1f).horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // Only batches at the selected location become buttons, each labelled with
                        // its number and current batch stock.
                        state.availableBatches.filter { it.lokasi == state.selectedLokasi }.forEach { b ->
                            OutlinedButton(onClick = { viewModel.onBatchSelected(b) }) { Text("${b.noBatch} · ${formatInputNumber(b.stok)}") }
                        }
                    }
                    OutlinedButton(onClick = viewModel::openAddBatchDialog) { Text("BATCH BARU") }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // A null recorded stock is displayed as 0.
                Angka("Stok Tercatat", formatInputNumber(state.opname.sebelum ?: 0.0))
                CustomInput(
                    value = teksSekarang,
                    onValueChange = { teksSekarang = it; viewModel.onSekarangChanged(toDoubleLocale(it)) },
                    label = "Stok Fisik",
                    modifier = Modifier.width(140.dp).focusRequester(fokusSekarang).onPreviewKeyEvent {
                        // Enter moves focus through state rather than directly, so the focusTarget
                        // effect above performs the move and then clears the target.
                        if (it.type == KeyEventType.KeyDown && (it.key == Key.Enter || it.key == Key.NumPadEnter)) {
                            viewModel.updateFocusTarget(StockOpnameState.FocusTarget.KETERANGAN); true
                        } else false
                    },
                )
                Angka("Selisih", formatInputNumber(state.opname.selisih ?: 0.0))
                Angka("HPP", formatCurrency(state.opname.hpp ?: 0.0))
                Angka("Nilai Selisih", formatCurrency(state.opname.total ?: 0.0))
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                CustomInput(
                    value = state.opname.keterangan.orEmpty(),
                    onValueChange = viewModel::onKeteranganChanged,
                    label = "Keterangan",
                    modifier = Modifier.weight(1f).focusRequester(fokusKeterangan),
                )
                // While isSaving is true the button is disabled and shows progress, which blocks a
                // second save until the first finishes.
                CustomButton(text = "SIMPAN", onClick = { viewModel.saveTransaction() }, enabled = !state.isSaving, isLoading = state.isSaving, fillMaxWidth = false)
                OutlinedButton(onClick = viewModel::newTransaction) { Text("BARU") }
            }

            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Riwayat", fontWeight = FontWeight.SemiBold)
                CustomExposedDropdown(
                    value = state.historyDateFilter,
                    options = state.historyDateOptions,
                    onValueChange = viewModel::onDateFilterChanged,
                    modifier = Modifier.width(150.dp),
                )
                // The start and end date fields show only for the Custom period filter.
                if (state.historyDateFilter == "Custom") {
                    CustomDateInput(value = state.historyStartDate, onValueChange = viewModel::onStartDateChanged, label = "Dari", modifier = Modifier.width(150.dp))
                    CustomDateInput(value = state.historyEndDate, onValueChange = viewModel::onEndDateChanged, label = "Sampai", modifier = Modifier.width(150.dp))
                }
                CustomInput(
                    value = state.searchTerm,
                    onValueChange = viewModel::onSearchTermChanged,
                    placeholder = "Cari no / kode / nama / keterangan",
                    modifier = Modifier.weight(1f).onPreviewKeyEvent {
                        // Enter, or the search icon below, applies the search by reloading from
                        // page 1.
                        if (it.type == KeyEventType.KeyDown && it.key == Key.Enter) { viewModel.onPageChange(1); true } else false
                    },
                    trailingIcon = { IconButton(onClick = { viewModel.onPageChange(1) }) { ComposableSingletonsStockOpnameScreenKt.searchIconSmall() } },
                )
                Checkbox(checked = state.tampilkanYangDihapus, onCheckedChange = viewModel::onTampilkanYangDihapusChange)
                Text("Tampilkan Terhapus")
            }
            // The grid takes all height left over between the filter row and the pager.
            RiwayatOpname(state.listHistory, viewModel::deleteHistory, viewModel::undeleteHistory, Modifier.fillMaxWidth().weight(1f))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Previous is disabled on page 1 and next on the last page; on page 1 of 3, only
                // the next button works.
                OutlinedButton(onClick = { viewModel.onPageChange(state.currentPage - 1) }, enabled = state.currentPage > 1) { Text("‹") }
                Text("Hal. ${state.currentPage} / ${state.totalPages} · ${state.totalCount} opname", style = MaterialTheme.typography.labelMedium)
                OutlinedButton(onClick = { viewModel.onPageChange(state.currentPage + 1) }, enabled = state.currentPage < state.totalPages) { Text("›") }
            }
        }
        // Toasts are coloured by the toastLevel current at draw time.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter)) { data -> CustomToastSnackbar(data, state.toastLevel) }
    }

    // Shown while state holds a same-day opname for this item. The message repeats that opname's
    // number, time, user and before→after stock. Confirming continues the save and dismissing
    // abandons it.
    state.konfirmasiOpnameGanda?.let { g ->
        CustomDialog(
            title = "Opname ganda",
            message = "Barang ini sudah di-opname hari ini (${g.noTrx}, jam ${g.jam}, oleh ${g.userId ?: "-"}: " +
                "${formatInputNumber(g.sebelum ?: 0.0)} → ${formatInputNumber(g.sekarang ?: 0.0)}). Tetap simpan?",
            onConfirm = viewModel::lanjutkanSimpanOpnameGanda,
            onDismiss = viewModel::batalSimpanOpnameGanda,
            confirmText = "SIMPAN",
            type = DialogType.WARNING,
        )
    }
    // Collects a batch number and expiry date; confirming hands them to the view model.
    if (state.showAddBatchDialog) {
        CustomDialog(
            title = "Batch baru",
            onConfirm = viewModel::confirmAddBatch,
            onDismiss = viewModel::closeAddBatchDialog,
            confirmText = "TAMBAH",
        ) {
            CustomInput(value = state.addBatchNoBatch, onValueChange = viewModel::onAddBatchNoBatchChange, label = "No. Batch")
            CustomDateInput(value = state.addBatchTglExpired, onValueChange = viewModel::onAddBatchTglExpiredChange, label = "Kedaluwarsa")
        }
    }
    val auth = state.authState
    // The dialog opens even when no user qualifies, in which case only the explanatory message and
    // password field appear.
    if (auth.isAuthVisible) {
        CustomDialog(
            title = "Otorisasi",
            message = if (auth.authUsers.isEmpty()) "Tidak ada user yang berhak mengubah data." else "Pilih user yang berhak lalu isi password-nya.",
            onConfirm = viewModel::confirmAuth,
            onDismiss = viewModel::closeAuth,
            confirmText = "OTORISASI",
        ) {
            // The selected user is marked with a filled dot by matching id, and tapping a row
            // selects that user.
            auth.authUsers.forEach { u ->
                Text(
                    (if (u.id == auth.selectedAuthUser?.id) "● " else "○ ") + u.userName,
                    Modifier.fillMaxWidth().clickable { viewModel.onAuthUserSelected(u) }.padding(vertical = 4.dp),
                )
            }
            CustomInput(value = auth.authPasswordInput, onValueChange = viewModel::onAuthPasswordChange, label = "Password", isPassword = true)
            // The error text appears only while authErrorMessage is set.
            auth.authErrorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

/**
 * Read-only figure: a small muted label above a semi-bold value.
 */
@Composable
private fun Angka(label: String, nilai: String) {
    Column {
        Text(label, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text(nilai, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * History grid of opname rows, with a delete or restore action per row chosen by its deleted flag.
 */
@Composable
private fun RiwayatOpname(
    daftar: List<StockOpnameModel>,
    onDelete: (StockOpnameModel) -> Unit,
    onUndelete: (StockOpnameModel) -> Unit,
    modifier: Modifier,
) {
    val kolom = listOf(
        DataGridColumn("noTrx", "No. Opname", 1.3f),
        DataGridColumn("tanggal", "Tanggal", 1.1f, tipe = DataGridTipe.TANGGAL),
        DataGridColumn("lokasi", "Lokasi", 0.7f),
        DataGridColumn("kode", "Kode", 1f),
        DataGridColumn("nama", "Nama", 1.6f),
        DataGridColumn("sebelum", "Tercatat", 0.8f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
        DataGridColumn("sekarang", "Fisik", 0.8f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
        DataGridColumn("selisih", "Selisih", 0.8f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
        DataGridColumn("total", "Nilai", 1f, DataGridAlign.AKHIR, DataGridTipe.ANGKA),
        DataGridColumn("keterangan", "Keterangan", 1.2f),
        DataGridColumn("status", "Status", 0.8f, DataGridAlign.TENGAH),
    )
    // Remembered without keys, so the columns and value mapping stay fixed for this composable's
    // lifetime. Rows still arrive fresh through rows on each recomposition.
    val state = remember {
        // Numeric columns pass the raw number next to the formatted text. A null value displays as
        // 0 but keeps a null raw value. Unknown column keys yield empty text.
        DataGridState<StockOpnameModel>(kolom, idBaris = { it.id }, nilaiUntuk = { o, k ->
            when (k) {
                "noTrx" -> DataGridNilai(o.noTrx)
                "tanggal" -> DataGridNilai(formatDateTimeString(o.tanggal))
                "lokasi" -> DataGridNilai(o.lokasi.orEmpty())
                "kode" -> DataGridNilai(o.kodeBarang.orEmpty())
                "nama" -> DataGridNilai(o.namaBarang.orEmpty())
                "sebelum" -> DataGridNilai(formatInputNumber(o.sebelum ?: 0.0), o.sebelum)
                "sekarang" -> DataGridNilai(formatInputNumber(o.sekarang ?: 0.0), o.sekarang)
                "selisih" -> DataGridNilai(formatInputNumber(o.selisih ?: 0.0), o.selisih)
                "total" -> DataGridNilai(formatCurrency(o.total ?: 0.0), o.total)
                "keterangan" -> DataGridNilai(o.keterangan.orEmpty())
                "status" -> DataGridNilai(if (o.isDeleted) "DIHAPUS" else "AKTIF")
                else -> DataGridNilai("")
            }
        })
    }
    // The action column is twice the control height wide, enough for one icon button per row.
    DesktopDataGrid(
        state = state,
        rows = daftar,
        modifier = modifier,
        kosongJudul = "Belum ada opname di periode ini",
        aksiBaris = { o ->
            if (o.isDeleted) {
                // Deleted rows offer only restore.
                IconButton(onClick = { onUndelete(o) }) { Icon(Icons.Default.Restore, contentDescription = "Pulihkan ${o.noTrx}") }
            } else {
                // Active rows offer only delete.
                IconButton(onClick = { onDelete(o) }) { Icon(Icons.Default.Delete, contentDescription = "Hapus ${o.noTrx}") }
            }
        },
        lebarAksi = DesktopMetrics.ctlH * 2,
    )
}
