/*
 * Compose building blocks for the transfer-stock screen, each reading TransferStockState or
 * TransferStockViewModel and sending user actions back to view-model methods. Locations are picked
 * in CariGudangDialogHost through pilihLokasi. Items arrive through the code field, the F5 search
 * (only items with stock above zero at the origin location) or the barcode dialog, then go to a
 * cart that SIMPAN saves. Focus moves when the view model sets focusRequesterTarget: the form's
 * effect requests focus on the matching field and then calls consumeFocus. The history table's
 * header and rows share one list of column widths so that they line up, and an expanded row reads
 * its details from the view model's historyDetails map.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import snr.keikopos.feature.shared.PilihUnitDialog
import snr.keikopos.feature.shared.PilihVarianDialog
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Inventory
import androidx.compose.material.icons.filled.Print
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CancellationException
import org.koin.compose.viewmodel.koinViewModel
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.DialogType
import snr.keikopos.global.formatDateTimeString
import snr.keikopos.global.formatInputNumber
import snr.keikopos.hardware.DesktopPrinterManager
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.TransferStockHeadModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.cocokKata

/** Isian yang dituju dialog barcode. */
enum class BarcodeTarget { Kode, Satuan, Qty }

/** Label kecil berwarna dengan ikon (status dokumen). */
@Composable
internal fun StatusChip(text: String, color: Color, icon: ImageVector, small: Boolean = false) {
    // The tint is the same colour at 12% alpha with the content in full colour.
    // RoundedCornerShape(50) is a percentage, so the chip is pill shaped at any size.
    Surface(color = color.copy(alpha = 0.12f), contentColor = color, shape = RoundedCornerShape(50)) {
        Row(
            Modifier.padding(horizontal = if (small) 8.dp else 12.dp, vertical = if (small) 2.dp else 4.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The small variant shrinks the icon from 18 to 14 dp and reduces padding, for use
            // inside dense rows.
            Icon(icon, null, Modifier.size(if (small) 14.dp else 18.dp))
            Text(text, style = if (small) MaterialTheme.typography.labelSmall else MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Kartu putih yang mengisi sisa tinggi layar. */
@Composable
internal fun ColumnScope.ScreenCard(content: @Composable () -> Unit) {
    // weight(1f) is only available in a ColumnScope, so this is an extension on it. The card takes
    // whatever height its fixed-size siblings leave.
    Surface(
        modifier = Modifier.fillMaxWidth().weight(1f),
        shape = RoundedCornerShape(8.dp),
        color = MaterialTheme.colorScheme.surface,
        tonalElevation = 1.dp,
    ) { Box(Modifier.padding(4.dp)) { content() } }
}

/** Judul layar: nomor dokumen, pesan berhasil, tombol dokumen baru dan tutup. */
@Composable
internal fun TransferStockTopBar(state: TransferStockState, onCreateNew: () -> Unit, onBack: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp)).padding(horizontal = 10.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Column(Modifier.weight(1f)) {
            Text("Transfer Stock", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text("No. ${state.noTrx}", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // Shown only while successMessage is non-null, in a fixed green.
        state.successMessage?.let { Text(it, color = Color(0xFF2E7D32), style = MaterialTheme.typography.labelLarge) }
        HelpButton("Transfer Stock")
        OutlinedButton(onClick = onCreateNew) { Icon(Icons.Default.Add, null); Text("BARU") }
        IconButton(onClick = onBack) { Icon(Icons.Default.Close, contentDescription = "Tutup") }
    }
}

/**
 * Form transfer: lokasi asal → tujuan, isian kode/satuan/qty barang, keranjang, keterangan dan
 * SIMPAN. [kodeFocus] menempel di isian kode (atau tombol lokasi asal selama isian kode belum
 * tampil); [cartFocus] di keranjang, yang tombolnya ditangani [cartKeys].
 */
@Composable
internal fun TransferStockForm(
    state: TransferStockState,
    viewModel: TransferStockViewModel,
    kodeFocus: FocusRequester,
    cartFocus: FocusRequester,
    kodeKeys: (KeyEvent) -> Boolean,
    cartKeys: (KeyEvent) -> Boolean,
    onCariBarang: () -> Unit,
    onCariGudang: (String) -> Unit,
    onScan: (BarcodeTarget) -> Unit,
) {
    // The qty and satuan requesters live in the form because only the focus effect below uses
    // them. The kode and cart requesters come from the caller so that its key handlers can move
    // focus there.
    val qtyFocus = remember { FocusRequester() }
    val satuanFocus = remember { FocusRequester() }
    // Keyed on showKodeInputs as well, so a pending Kode target runs again once the code field
    // appears and takes over kodeFocus. runCatching swallows requestFocus failures, such as the
    // Satuan target when the dropdown isn't shown.
    LaunchedEffect(state.focusRequesterTarget, state.showKodeInputs) {
        runCatching {
            when (state.focusRequesterTarget) {
                FocusTarget.Kode -> kodeFocus.requestFocus()
                FocusTarget.Qty -> qtyFocus.requestFocus()
                FocusTarget.Satuan -> satuanFocus.requestFocus()
                FocusTarget.None -> Unit
            }
        }
        // The target is consumed even when the request failed, so a failed move is not retried on
        // the next recomposition.
        if (state.focusRequesterTarget != FocusTarget.None) viewModel.consumeFocus()
    }
    // Falls back to the raw code when no location matches. For example, a location "G01" whose
    // nama is null shows as "G01 — ", and an unknown "X9" shows as "X9".
    fun namaLokasi(kode: String) = state.lokasiModels.firstOrNull { it.kode == kode }?.let { "${it.kode} — ${it.nama.orEmpty()}" } ?: kode

    Column(
        Modifier.fillMaxWidth().background(MaterialTheme.colorScheme.surface, RoundedCornerShape(8.dp)).padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // kodeFocus is attached to this button only while the code field is hidden, so a
            // single FocusRequester is never attached to two nodes at once. Until the inputs show,
            // Kode focus lands on the origin button.
            OutlinedButton(
                onClick = { onCariGudang("ASAL") },
                modifier = if (state.showKodeInputs) Modifier else Modifier.focusRequester(kodeFocus),
            ) { Text(if (state.lokasiAsal.isBlank()) "Pilih Lokasi Asal" else "Asal: ${namaLokasi(state.lokasiAsal)}") }
            Icon(Icons.AutoMirrored.Filled.ArrowForward, null)
            OutlinedButton(onClick = { onCariGudang("TUJUAN") }) {
                Text(if (state.lokasiTujuan.isBlank()) "Pilih Lokasi Tujuan" else "Tujuan: ${namaLokasi(state.lokasiTujuan)}")
            }
        }
        if (state.showKodeInputs) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // kodeKeys sees key events before the text field does, so it can intercept keys
                // such as Enter or F5 before they change the text.
                CustomInput(
                    value = state.kodeInput,
                    onValueChange = viewModel::onKodeChange,
                    label = "Kode Barang",
                    modifier = Modifier.width(220.dp).focusRequester(kodeFocus).onPreviewKeyEvent(kodeKeys),
                    trailingIcon = {
                        Row {
                            // Loads the item whose code is currently typed, without needing a key
                            // press.
                            IconButton(onClick = { viewModel.addFromKodeInput() }) { Icon(Icons.Default.Search, contentDescription = "Muat Barang") }
                            IconButton(onClick = { onScan(BarcodeTarget.Kode) }) { Icon(Icons.Default.QrCodeScanner, contentDescription = "Scan Barcode") }
                        }
                    },
                )
                IconButton(onClick = onCariBarang) { Icon(Icons.Default.Inventory, contentDescription = "Cari Barang (F5)") }
                Column(Modifier.weight(1f)) {
                    // With no active item, a dash is shown and the stock line is omitted.
                    // Otherwise the line reads like "Stok G01: 10 PCS · Merah · unit U1", where
                    // the variant and unit parts appear only when their labels are not blank.
                    val b = state.activeBarang
                    Text(b?.nama ?: "—", fontWeight = FontWeight.SemiBold, maxLines = 1)
                    if (b != null) {
                        Text(
                            "Stok ${state.lokasiAsal}: ${formatInputNumber(b.stok)} ${b.satuan.orEmpty()}" +
                                (state.selectedVarianLabel.takeIf { it.isNotBlank() }?.let { " · $it" } ?: "") +
                                (state.selectedUnitLabel.takeIf { it.isNotBlank() }?.let { " · unit $it" } ?: ""),
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                // The unit dropdown appears only when there are at least two price entries. The
                // chosen text is mapped back to the first entry with that satuan, and nothing
                // happens if none matches.
                if (state.listMultiPrice.size > 1) {
                    CustomExposedDropdown(
                        value = state.selectedSatuan,
                        label = "Satuan",
                        options = state.listMultiPrice.map { it.satuan },
                        onValueChange = { pilih -> state.listMultiPrice.firstOrNull { it.satuan == pilih }?.let(viewModel::pilihSatuan) },
                        modifier = Modifier.width(130.dp),
                        focusRequester = satuanFocus,
                    )
                }
                CustomInput(
                    value = state.qtyInput,
                    onValueChange = viewModel::onQtyChange,
                    label = "Qty",
                    modifier = Modifier.width(100.dp).focusRequester(qtyFocus).onPreviewKeyEvent {
                        // Enter or NumPadEnter on key down adds the line and consumes the event.
                        // Key-up events and all other keys pass through to the field.
                        if (it.type == androidx.compose.ui.input.key.KeyEventType.KeyDown &&
                            (it.key == androidx.compose.ui.input.key.Key.Enter || it.key == androidx.compose.ui.input.key.Key.NumPadEnter)
                        ) { viewModel.onQtyEnter(); true } else false
                    },
                )
                // Does the same as pressing Enter in Qty, and stays disabled until an item is
                // loaded.
                CustomButton(text = "TAMBAH", onClick = { viewModel.onQtyEnter() }, fillMaxWidth = false, enabled = state.activeBarang != null)
            }
            // Both pickers close through dismissPicker; selecting calls selectVarian or
            // selectUnit.
            if (state.showVarianSelector) PilihVarianDialog(state.varianOptions, viewModel::dismissPicker, viewModel::selectVarian)
            if (state.showUnitSelector) PilihUnitDialog(state.unitOptions, 0.0, viewModel::dismissPicker, viewModel::selectUnit)
        }
        // Keranjang: Enter → qty, Del → hapus baris terakhir, Ctrl+B → batch, Esc → keluar.
        Column(
            Modifier.fillMaxWidth().heightIn(min = 40.dp).focusRequester(cartFocus).onPreviewKeyEvent(cartKeys).focusable()
                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f), RoundedCornerShape(4.dp)).padding(4.dp),
        ) {
            // The placeholder still leaves the cart focusable, so cartKeys keeps receiving keys
            // when the cart is empty.
            if (state.cartItems.isEmpty()) {
                Text("Keranjang kosong", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
            }
            // Rows are identified by position: i goes to openBatchDialog and confirmDelete, and
            // the number shown is i + 1.
            state.cartItems.forEachIndexed { i, d ->
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text("${i + 1}.", Modifier.width(24.dp))
                    Text(d.kodeBarang, Modifier.width(110.dp), fontWeight = FontWeight.SemiBold)
                    Text(
                        d.namaBarang.orEmpty() + (d.varianLabel?.let { " · $it" } ?: "") + (d.noBatch?.let { " · batch $it" } ?: ""),
                        Modifier.weight(1f), maxLines = 1,
                    )
                    Text("${formatInputNumber(d.qty)} ${d.satuan.orEmpty()}", Modifier.width(110.dp))
                    // The batch button is offered only for lines without a unitId.
                    if (d.unitId == null) {
                        TextButton(onClick = { viewModel.openBatchDialog(i) }) { Text("Batch") }
                    }
                    IconButton(onClick = { viewModel.confirmDelete(i) }) { Icon(Icons.Default.Delete, contentDescription = "Hapus baris ${i + 1}") }
                }
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomInput(value = state.keterangan, onValueChange = viewModel::onKeteranganChange, label = "Keterangan", modifier = Modifier.weight(1f))
            // Saving requires at least one cart line and no save already running. isLoading shows
            // progress while isSaving is true.
            CustomButton(
                text = if (state.isEditMode) "SIMPAN PERUBAHAN" else "SIMPAN",
                onClick = { viewModel.save() },
                enabled = state.cartItems.isNotEmpty() && !state.isSaving,
                isLoading = state.isSaving,
                fillMaxWidth = false,
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Riwayat", fontWeight = FontWeight.SemiBold)
            // The chosen option text is passed unchanged to onHistoryDateFilterChange, so these
            // labels are the values the view model receives.
            CustomExposedDropdown(
                value = state.historyDateFilter,
                options = listOf("Hari Ini", "Minggu Ini", "Bulan Ini", "Bulan Lalu", "Semua"),
                onValueChange = viewModel::onHistoryDateFilterChange,
                modifier = Modifier.width(160.dp),
            )
            CustomInput(value = state.historySearchQuery, onValueChange = viewModel::onHistorySearchQueryChange, placeholder = "Cari no / lokasi / keterangan", modifier = Modifier.weight(1f))
            // Toggles whether deleted transfers appear in the history list.
            Checkbox(checked = state.tampilkanYangDihapus, onCheckedChange = viewModel::onTampilkanYangDihapusChange)
            Text("Tampilkan Terhapus")
        }
    }

    if (state.showConfirmDelete) {
        // getOrNull keeps a stale deleteTargetIndex from throwing; the message then just shows an
        // empty code.
        val d = state.cartItems.getOrNull(state.deleteTargetIndex)
        CustomDialog(
            title = "Hapus baris",
            message = "Hapus ${d?.kodeBarang.orEmpty()} dari keranjang?",
            onConfirm = viewModel::executeDelete,
            onDismiss = viewModel::cancelDelete,
            confirmText = "HAPUS",
            type = DialogType.QUESTION,
        )
    }
    // A null deleteHistoryTarget leaves both the number and the origin empty in the message.
    if (state.showConfirmDeleteHistory) {
        CustomDialog(
            title = "Hapus transfer",
            message = "Hapus transfer ${state.deleteHistoryTarget?.noTrx.orEmpty()}? Stoknya kembali ke ${state.deleteHistoryTarget?.lokasiAsal.orEmpty()}.",
            onConfirm = viewModel::executeDeleteHistory,
            onDismiss = viewModel::cancelDeleteHistory,
            confirmText = "HAPUS",
            type = DialogType.WARNING,
        )
    }
    // Confirm and dismiss both only close the dialog. Picking a batch happens by clicking a row,
    // and the message is empty whenever there are batches to list.
    if (state.showBatchDialog) {
        CustomDialog(
            title = "Pilih batch",
            message = if (state.batchDialogAvailable.isEmpty()) "Belum ada batch barang ini di ${state.lokasiAsal}." else "",
            onConfirm = viewModel::closeBatchDialog,
            onDismiss = viewModel::closeBatchDialog,
            confirmText = "TUTUP",
            buttonCount = 1,
        ) {
            state.batchDialogAvailable.forEach { b ->
                Text(
                    "${b.noBatch} · exp ${b.tglExpired ?: "-"} · stok ${formatInputNumber(b.stok)}",
                    Modifier.fillMaxWidth().clickable { viewModel.pilihBatch(b) }.padding(vertical = 6.dp),
                )
            }
        }
    }
}

/**
 * Widths for the nine history columns, indexed 0 to 8. The header titles, the eight row cells and
 * the action column at index 8 must keep this count and order.
 */
private val lebarKolom = listOf(36.dp, 150.dp, 120.dp, 180.dp, 60.dp, 80.dp, 200.dp, 90.dp, 150.dp)

/** Judul kolom tabel riwayat transfer. */
@Composable
internal fun TransferTableHeader() {
    // The nine titles map one to one onto lebarKolom by index.
    val judul = listOf("No", "No. Transfer", "Tanggal", "Asal → Tujuan", "Item", "Qty", "Keterangan", "Status", "Aksi")
    Row(Modifier.background(MaterialTheme.colorScheme.surfaceVariant).padding(vertical = 6.dp)) {
        judul.forEachIndexed { i, j ->
            Text(j, Modifier.width(lebarKolom[i]).padding(horizontal = 4.dp), style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold)
        }
    }
}

/** Satu baris riwayat; klik membuka rinciannya (barang dan qty) di bawahnya. */
@Composable
internal fun TransferTableRow(
    no: Int,
    item: TransferStockHeadModel,
    isExpanded: Boolean,
    onExpand: () -> Unit,
    onReprint: () -> Unit,
    onEdit: () -> Unit,
    onUndelete: () -> Unit,
    onDelete: () -> Unit,
) {
    // isDeleted equal to 1 marks a soft-deleted transfer. Any other value is treated as active.
    val terhapus = item.isDeleted == 1
    Column {
        Row(Modifier.clickable(onClick = onExpand).padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
            // Eight text cells fill columns 0 to 7. Column 7 is the status, which is coloured
            // error red when deleted and green when active.
            val sel = listOf(
                no.toString(), item.noTrx, formatDateTimeString(item.tanggal), "${item.lokasiAsal} → ${item.lokasiTujuan}",
                item.totalItem.toString(), formatInputNumber(item.totalQty), item.keterangan.orEmpty(), if (terhapus) "DIHAPUS" else "AKTIF",
            )
            sel.forEachIndexed { i, t ->
                Text(
                    t, Modifier.width(lebarKolom[i]).padding(horizontal = 4.dp), maxLines = 1,
                    color = if (i == 7) (if (terhapus) MaterialTheme.colorScheme.error else Color(0xFF2E7D32)) else Color.Unspecified,
                )
            }
            // Print is always offered. Deleted rows can only be restored, while active rows can be
            // edited or deleted.
            Row(Modifier.width(lebarKolom[8])) {
                IconButton(onClick = onReprint) { Icon(Icons.Default.Print, contentDescription = "Cetak ${item.noTrx}") }
                if (terhapus) {
                    IconButton(onClick = onUndelete) { Icon(Icons.Default.Restore, contentDescription = "Pulihkan ${item.noTrx}") }
                } else {
                    IconButton(onClick = onEdit) { Icon(Icons.Default.Edit, contentDescription = "Ubah ${item.noTrx}") }
                    IconButton(onClick = onDelete) { Icon(Icons.Default.Delete, contentDescription = "Hapus ${item.noTrx}") }
                }
            }
        }
        if (isExpanded) {
            // The view model is fetched from Koin here rather than passed in, and details are
            // looked up by noTrx. A null entry means the details are not loaded yet ("Memuat"),
            // and an empty list means the transfer has no lines.
            val vm = koinViewModel<TransferStockViewModel>()
            val rincian = vm.state.collectAsState().value.historyDetails[item.noTrx]
            Column(Modifier.padding(start = 40.dp, bottom = 6.dp)) {
                when {
                    rincian == null -> Text("Memuat rincian...", style = MaterialTheme.typography.labelSmall)
                    rincian.isEmpty() -> Text("Tidak ada barang.", style = MaterialTheme.typography.labelSmall)
                    else -> rincian.forEach { d ->
                        Text(
                            "${d.kodeBarang} — ${d.namaBarang.orEmpty()}: ${formatInputNumber(d.qty)} ${d.satuan.orEmpty()}" + (d.noBatch?.let { " (batch $it)" } ?: ""),
                            style = MaterialTheme.typography.labelMedium,
                        )
                    }
                }
            }
        }
        // The divider closes each row, including its expanded details.
        HorizontalDivider()
    }
}

/** Daftar pilihan dalam dialog dengan kotak cari. */
@Composable
private fun DialogDaftar(
    judul: String,
    filter: String,
    onFilterChange: (String) -> Unit,
    onDismiss: () -> Unit,
    isi: @Composable ColumnScope.() -> Unit,
) {
    // The filter box sits above the caller's content, capped at 360 dp high. TUTUP is the only
    // button and it just dismisses.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(judul, fontWeight = FontWeight.SemiBold) },
        text = {
            Column(Modifier.width(460.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                CustomInput(value = filter, onValueChange = onFilterChange, placeholder = "Cari...", modifier = Modifier.fillMaxWidth())
                Column(Modifier.heightIn(max = 360.dp).fillMaxWidth()) { isi() }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("TUTUP") } },
    )
}

/** Cari barang berstok di lokasi asal (F5); memilih memuat barang ke isian. */
@Composable
internal fun CariBarangDialogHost(
    show: Boolean,
    onDismiss: () -> Unit,
    filter: String,
    onFilterChange: (String) -> Unit,
    viewModel: TransferStockViewModel,
) {
    // Returning early drops the remembered list, so every reopening loads it again.
    if (!show) return
    val state by viewModel.state.collectAsState()
    var daftar by remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }
    var gagalMuat by remember { mutableStateOf<String?>(null) }
    // Runs again whenever the origin location changes. It keeps only items at that location with
    // stock above zero. CancellationException is rethrown so that cancelling the effect (closing
    // the dialog) isn't reported as an error; other failures show their message over an empty
    // list.
    LaunchedEffect(state.lokasiAsal) {
        gagalMuat = null
        daftar = try {
            viewModel.barangRepository.getVBarangListSemua().filter { it.lokasi == state.lokasiAsal && it.stok > 0.0 }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            gagalMuat = e.message ?: "Gagal memuat daftar barang."; emptyList()
        }
    }
    DialogDaftar("Cari Barang di ${state.lokasiAsal}", filter, onFilterChange, onDismiss) {
        gagalMuat?.let { Text("Gagal memuat barang: $it", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium) }
        LazyColumn {
            // The filter is matched on kode and nama each time it changes. A pick goes through
            // onBarcodeItemSelected with the Kode target, then the dialog closes.
            items(daftar.filter { cocokKata(arrayOf(it.kode, it.nama), filter) }) { b ->
                Text(
                    "${b.kode} — ${b.nama.orEmpty()} · stok ${formatInputNumber(b.stok)} ${b.satuan.orEmpty()}",
                    Modifier.fillMaxWidth().clickable { viewModel.onBarcodeItemSelected(b, BarcodeTarget.Kode); onDismiss() }.padding(vertical = 6.dp),
                )
            }
        }
    }
}

/** Pilih lokasi asal/tujuan ([target] "ASAL"/"TUJUAN"). */
@Composable
internal fun CariGudangDialogHost(
    show: Boolean,
    target: String,
    onDismiss: () -> Unit,
    filter: String,
    onFilterChange: (String) -> Unit,
    viewModel: TransferStockViewModel,
) {
    if (!show) return
    val state by viewModel.state.collectAsState()
    // Only "ASAL" gives the origin title; any other target gets the destination title. Either way
    // the target is passed unchanged to pilihLokasi.
    DialogDaftar(if (target == "ASAL") "Lokasi Asal" else "Lokasi Tujuan", filter, onFilterChange, onDismiss) {
        // An empty location list shows a hint while the filter finds nothing.
        if (state.lokasiModels.isEmpty()) Text("Belum ada lokasi. Tambahkan di Master Lokasi.")
        state.lokasiModels.filter { cocokKata(arrayOf(it.kode, it.nama), filter) }.forEach { l: LokasiModel ->
            Text(
                "${l.kode} — ${l.nama.orEmpty()}",
                Modifier.fillMaxWidth().clickable { viewModel.pilihLokasi(target, l.kode); onDismiss() }.padding(vertical = 6.dp),
            )
        }
    }
}

/**
 * Dialog umpan balik: penolakan ([showEmpty]), galat ([errorMessage], berjudul [errorMenu]) dan
 * bukti transfer yang sudah dicetak ([approvedFile]). Galat yang menyebut lokasi menawarkan muat
 * ulang daftar lokasi ([articles]).
 */
@Composable
internal fun TransferStockDialogHost(
    showEmpty: Boolean,
    onDismissEmpty: () -> Unit,
    emptyTitle: String,
    emptyMessage: String,
    articles: List<LokasiModel>,
    errorMenu: String,
    errorMessage: String?,
    approvedFile: String?,
    onDismissResult: () -> Unit,
    onAsalRefresh: () -> Unit,
    onTujuanRefresh: () -> Unit,
    onMarkApprovedFile: (String) -> Unit,
) {
    // Evaluated in order, so at most one dialog shows: rejection first, then error, then the
    // printed-file notice.
    when {
        showEmpty -> CustomDialog(
            title = emptyTitle,
            message = emptyMessage,
            onConfirm = onDismissEmpty,
            onDismiss = onDismissEmpty,
            buttonCount = 1,
            type = DialogType.WARNING,
        )
        errorMessage != null -> CustomDialog(
            title = errorMenu,
            message = errorMessage,
            onConfirm = onDismissResult,
            onDismiss = onDismissResult,
            buttonCount = 1,
            type = DialogType.CRITICAL,
        ) {
            // Reload buttons appear when no locations are loaded or when the error mentions
            // "lokasi" in any case. Each button reloads one side and then closes the error.
            if (articles.isEmpty() || errorMessage.contains("lokasi", ignoreCase = true)) {
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    TextButton(onClick = { onAsalRefresh(); onDismissResult() }) { Text("Muat ulang lokasi asal") }
                    TextButton(onClick = { onTujuanRefresh(); onDismissResult() }) { Text("Muat ulang lokasi tujuan") }
                }
            }
        }
        // Both buttons report the same path through onMarkApprovedFile.
        approvedFile != null -> CustomDialog(
            title = "Bukti transfer dicetak",
            message = "Tersimpan di $approvedFile",
            onConfirm = { onMarkApprovedFile(approvedFile) },
            onDismiss = { onMarkApprovedFile(approvedFile) },
            buttonCount = 1,
        )
    }
}

/** Pilihan printer untuk cetak ulang bukti transfer (atau hanya simpan ke berkas). */
@Composable
internal fun PrinterDialogHost() {
    val viewModel = koinViewModel<TransferStockViewModel>()
    val state by viewModel.state.collectAsState()
    // The dialog exists only while cetakTarget is set; batalCetak is the way out.
    val head = state.cetakTarget ?: return
    // Printers are listed once while the dialog stays open. A failure yields an empty list,
    // leaving only the save-to-file button.
    val printer = remember { runCatching { DesktopPrinterManager().getAvailablePrinters() }.getOrDefault(emptyList()) }
    // Confirming calls cetak with a null printer, which is the save-to-file choice. Clicking a
    // printer name passes that name instead.
    CustomDialog(
        title = "Cetak ${head.noTrx}",
        message = "Pilih printer, atau simpan bukti ke berkas saja.",
        onConfirm = { viewModel.cetak(head, null) },
        onDismiss = viewModel::batalCetak,
        confirmText = "SIMPAN KE BERKAS",
    ) {
        printer.forEach { p ->
            Text(p, Modifier.fillMaxWidth().clickable { viewModel.cetak(head, p) }.padding(vertical = 6.dp))
        }
    }
}

/** Scan/ketik barcode atau kode: Enter memilih barang yang kodenya sama persis, klik memilih dari daftar. */
@Composable
internal fun BarcodeInputDialog(
    show: Boolean,
    filter: String,
    onFilterChange: (String) -> Unit,
    onDismiss: () -> Unit,
    onItemSelected: (v_BarangModel) -> Unit,
) {
    if (!show) return
    // The repository comes from the composition local, so this dialog needs no view model and
    // reports picks only through onItemSelected.
    val barangRepository = LocalRepositorySwitcher.current.barangRepository
    var daftar by remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }
    var gagalMuat by remember { mutableStateOf<String?>(null) }
    // Loads once each time the dialog is shown. Rows sharing a kode collapse to the first one, so
    // each code is listed once.
    LaunchedEffect(Unit) {
        daftar = try { barangRepository.getVBarangListSemua().distinctBy { it.kode } } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            gagalMuat = e.message ?: "Gagal memuat daftar barang."; emptyList()
        }
    }
    // Recomputed on each recomposition from the full list and the current filter text.
    val cocok = daftar.filter { cocokKata(arrayOf(it.kode, it.nama), filter) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Scan Barcode", fontWeight = FontWeight.SemiBold) },
        text = {
            Column(Modifier.width(420.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                CustomInput(
                    value = filter,
                    onValueChange = onFilterChange,
                    label = "Barcode / Kode",
                    modifier = Modifier.fillMaxWidth().onPreviewKeyEvent {
                        // Enter selects the item whose code equals the trimmed text, ignoring
                        // case; for example " abc12 " matches "ABC12". With no match nothing is
                        // selected, but Enter is still consumed.
                        if (it.type == androidx.compose.ui.input.key.KeyEventType.KeyDown && it.key == androidx.compose.ui.input.key.Key.Enter) {
                            daftar.firstOrNull { b -> b.kode.equals(filter.trim(), ignoreCase = true) }?.let(onItemSelected)
                            true
                        } else false
                    },
                )
                // A load failure is shown above the list, which stays empty.
                gagalMuat?.let { Text("Gagal memuat barang: $it", color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.labelMedium) }
                LazyColumn(Modifier.heightIn(max = 300.dp)) {
                    items(cocok) { b ->
                        Text("${b.kode} — ${b.nama.orEmpty()}", Modifier.fillMaxWidth().clickable { onItemSelected(b) }.padding(vertical = 6.dp))
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("TUTUP") } },
    )
}
