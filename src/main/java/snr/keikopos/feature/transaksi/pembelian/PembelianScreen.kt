/*
 * Renders the purchase screen, with three parts: a form for a supplier purchase note, a paged
 * history of saved notes, and the dialogs both of them open. All data lives in the view model's
 * state. The composables read it directly or through the PembelianUiController built from the view
 * model. They write back through controller or handler callbacks, or by copying the state with one
 * field changed. The view model asks for focus moves and toasts by setting state fields, which the
 * UI acts on once and then clears. A non-empty list of saved items triggers clearing the code
 * field and, when a label printer is configured, an offer to print barcode labels.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.HorizontalDivider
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
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.akuntansi.rememberViewModelLayar
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController
import snr.keikopos.feature.transaksi.penjualan.ui.FindBarangModal
import snr.keikopos.global.CommonCompactSwitch
import snr.keikopos.global.onEnterAksi
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDateInput
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomToastSnackbar
import snr.keikopos.global.DialogType
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatInputNumber
import snr.keikopos.data.AppSettingService
import snr.keikopos.hardware.BarcodeLabelPrinter
import snr.keikopos.hardware.LabelSize
import snr.keikopos.hardware.LabelSpec
import androidx.compose.runtime.produceState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.ui2.transaksi.rememberPembelianUiController

/**
 * These strings are passed to the view model as the chosen value, and the form compares against
 * "NON_PPN" to hide the DPP and PPN rows, so renaming an entry changes that comparison too.
 */
private val TIPE_PPN = listOf("Exclude", "INCLUDED", "NON_PPN")
/**
 * "BG" is compared literally in the form to show the giro number, due date and bank fields.
 */
private val METODE_BAYAR = listOf("TUNAI", "TRANSFER", "KREDIT", "BG")
/**
 * Options for how the ongkir is booked; the selected string goes unchanged to the controller.
 */
private val TIPE_ONGKIR = listOf("Tambah ke tagihan", "CASH", "HUTANG_EXPEDISI")

/**
 * Pembelian: nota dari supplier (barang dengan qty, HPP, diskon bertingkat, PPN, bayar
 * tunai/transfer/kredit/BG, jatuh tempo) dan riwayatnya (cari, edit, hapus, pulihkan). Simpan
 * menaikkan stok lokasi dan HPP; sisa yang belum dibayar menjadi hutang ke supplier. [pesanan]
 * (supplier dan baris dari Purchase Order) membuka nota baru berisi barang pesanan itu.
 */
@Composable
fun PembelianScreen(onClose: () -> Unit, pesanan: Pair<SupplierModel?, List<BeliDetailModel>>? = null) {
    // The repository switcher and session are taken from composition locals so the view model
    // factory and the barcode price lookup below use the same instances.
    val switcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    // If the screen view model cannot be provided, the composable returns here and renders nothing
    // at all, including no dialogs.
    val viewModel = rememberViewModelLayar(Unit) { PembelianViewModel(switcher, sessionManager) } ?: return
    // The four empty lambdas give the controller no-op callbacks; only onClose is wired to a real
    // action.
    val c = rememberPembelianUiController(viewModel, {}, {}, {}, {}, onClose)
    val state = viewModel.state
    val snackbar = remember { SnackbarHostState() }
    // This scope outlives individual effects, so snackbars and print jobs launched from it are not
    // cancelled when the effect or dialog that started them goes away.
    val scopeLayar = rememberCoroutineScope()

    // Runs once when the screen enters composition: a purchase order opens a new note with its
    // supplier and lines, otherwise the history list is loaded.
    LaunchedEffect(Unit) {
        if (pesanan != null) viewModel.ambilPesanan(pesanan.first, pesanan.second) else loadHistoryAction(viewModel)
    }
    // Keyed on the message, so each new text shows once, and clearing it lets an identical later
    // message trigger the effect again.
    LaunchedEffect(state.toastMessage) {
        val pesan = state.toastMessage ?: return@LaunchedEffect
        // Launched in the screen scope rather than awaited here, because showSnackbar suspends
        // until dismissed and this effect is cancelled as soon as clearToast changes its key.
        scopeLayar.launch { snackbar.showSnackbar(pesan) }
        viewModel.clearToast()
    }
    // Sesudah simpan: kolom kode kosong untuk nota berikutnya; bila printer barcode diatur (Tools >
    // Cetak Barcode), tawarkan cetak label barang yang baru dibeli.
    val resetBarcode = rememberPembelianResetBarcodeOnSave(viewModel)
    // Holds whether the label print dialog is open; the prompt snackbar receives it so it can set
    // it.
    val dialogBarcode = remember { mutableStateOf(false) }
    val tawarCetak = rememberShowBarcodePromptSnackbar(snackbar, dialogBarcode)
    // Keyed on the saved item list: an empty list means nothing was saved yet, and a fresh list
    // after each save runs the reset and the print offer again.
    LaunchedEffect(state.lastSavedItems) {
        if (state.lastSavedItems.isEmpty()) return@LaunchedEffect
        resetBarcode()
        // The printer setting is checked on every save, so configuring a printer mid-session takes
        // effect on the next save.
        if (BarcodeLabelPrinter().isPrinterConfigured()) scopeLayar.launch { tawarCetak() }
    }
    if (dialogBarcode.value) {
        // Remembered inside the dialog branch, so the label size setting is reread each time the
        // dialog opens, not on every recomposition.
        val spec = remember { LabelSpec.from(LabelSize.fromLabel(AppSettingService().getBarcodeLabelSize())) }
        // Starts empty and is refilled whenever the saved items change, so rows appear once the
        // price lookups finish.
        val pilihan by produceState(emptyList<PembelianBarcodeChoice>(), state.lastSavedItems) {
            value = state.lastSavedItems.mapNotNull { d ->
                val kode = d.kodeBarang ?: return@mapNotNull null
                // A failed lookup or missing item gives price 0.0 instead of dropping the line.
                val harga = runCatching { switcher.barangRepository.getBarangByKode(kode)?.harga }.getOrNull() ?: 0.0
                // Label count is the bought qty truncated to a whole number and at least 1: qty
                // 2.7 gives 2 labels, qty 0.4 or null gives 1.
                PembelianBarcodeChoice(kode, d.namaBarang ?: kode, harga, (d.qty ?: 0.0).toInt().coerceAtLeast(1))
            }
        }
        // Prints every saved line in one call; the dialog rows below print one line each.
        val cetakSemua = rememberPrintBarcodeLabels(state.lastSavedItems, true, spec, snackbar, switcher, 1)
        CustomDialog(
            title = "Cetak label barcode",
            onConfirm = { dialogBarcode.value = false; scopeLayar.launch { withContext(Dispatchers.IO) { cetakSemua() } } },
            onDismiss = { dialogBarcode.value = false },
            confirmText = "CETAK SEMUA",
        ) {
            pilihan.forEach { BarisCetakBarcode(it, spec, snackbar) }
        }
    }

    // The Box lets the snackbar host overlay the bottom of the content instead of taking a place
    // in the column.
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            CommonTopAppBar(
                title = "Pembelian",
                subtitle = if (c.isHistoryOpen) "Riwayat nota pembelian" else "Nota ${c.noTrx}",
                onBack = onClose,
                actions = {
                    OutlinedButton(onClick = c::onToggleRiwayat) { Text(if (c.isHistoryOpen) "FORM NOTA" else "RIWAYAT") }
                    HelpButton("Pembelian")
                },
            )
            // Only one of history or form is composed at a time; weight(1f) gives it all height
            // left under the top bar.
            if (c.isHistoryOpen) RiwayatPembelian(viewModel, Modifier.fillMaxWidth().weight(1f))
            else FormPembelian(c, viewModel, Modifier.fillMaxWidth().weight(1f))
        }
        // The toast level from state picks the snackbar style for whatever message is showing.
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter)) { data -> CustomToastSnackbar(data, state.toastLevel) }
    }

    // Both buttons of the supplier picker only hide it; picking is done by clicking a row.
    if (state.showFindSupplierModal) {
        CustomDialog(
            title = "Pilih Supplier",
            onConfirm = { viewModel.state = viewModel.state.copy(showFindSupplierModal = false) },
            onDismiss = { viewModel.state = viewModel.state.copy(showFindSupplierModal = false) },
            confirmText = "TUTUP",
            buttonCount = 1,
        ) {
            // The search text lives inside the dialog content, so it starts blank on every
            // opening.
            var cari by remember { mutableStateOf("") }
            CustomInput(value = cari, onValueChange = { cari = it }, placeholder = "Cari kode / nama supplier")
            LazyColumn(Modifier.heightIn(max = 320.dp)) {
                item {
                    // The general customer row passes a null supplier to pilihSupplier.
                    Text("000 — UMUM", Modifier.fillMaxWidth().clickable { pilihSupplier(viewModel, null) }.padding(6.dp))
                }
                // Matches code or name case-insensitively as a substring; a blank search keeps
                // every supplier, and a null name counts as empty.
                val daftar = state.listSupplier.filter { cari.isBlank() || it.kode.contains(cari, true) || it.nama.orEmpty().contains(cari, true) }
                itemsIndexed(daftar) { _, s ->
                    Text(
                        "${s.kode} — ${s.nama.orEmpty()}" + ((s.saldo ?: 0.0).takeIf { it > 0.0 }?.let { " · hutang ${formatCurrency(it)}" } ?: ""),
                        Modifier.fillMaxWidth().clickable { pilihSupplier(viewModel, s) }.padding(6.dp),
                    )
                }
            }
        }
    }
    // The expedition picker closes on either button; only row clicks change the selection.
    if (state.showFindExpedisiModal) {
        CustomDialog(
            title = "Pilih Expedisi",
            onConfirm = { viewModel.state = viewModel.state.copy(showFindExpedisiModal = false) },
            onDismiss = { viewModel.state = viewModel.state.copy(showFindExpedisiModal = false) },
            confirmText = "TUTUP",
            buttonCount = 1,
        ) {
            LazyColumn(Modifier.heightIn(max = 320.dp)) {
                // An empty id is passed to mean no expedition.
                item { Text("— tanpa expedisi —", Modifier.fillMaxWidth().clickable { c.onExpedisiSelected("") }.padding(6.dp)) }
                itemsIndexed(c.listExpedisi) { _, e ->
                    Text(e.nama, Modifier.fillMaxWidth().clickable { c.onExpedisiSelected(e.id) }.padding(6.dp))
                }
            }
        }
    }
    // Cari barang (F5 atau CARI), juga yang belum berstok di lokasi nota: barang yang dipilih masuk kolom kode dan dicek seperti CEK.
    FindBarangModal(
        visible = state.showFindBarangModal, showHpp = true,
        onClose = { viewModel.state = viewModel.state.copy(showFindBarangModal = false) },
        onSelect = { viewModel.onKodeInputChange(it.kode); checkBarang(viewModel) },
    )
    // The price update dialog offers a new selling price after the HPP change; Ya saves it and
    // Tidak or dismiss cancels it.
    if (state.showPriceUpdateModal) {
        // Fokus ke harga jual sekali tiap dialog terbuka; Esc di sana sama dengan "Tidak".
        val siap = remember { mutableStateOf(false) }
        CustomDialog(
            title = "Update Harga Jual?",
            message = "${state.saranHargaNama.orEmpty()}: HPP ${formatCurrency(state.initialHPP)} → ${formatCurrency(state.saranHargaHpp)}. Saran harga jual (margin tetap):",
            onConfirm = { simpanPriceUpdate(viewModel) },
            onDismiss = { batalPriceUpdate(viewModel) },
            confirmText = "Ya",
            dismissText = "Tidak",
            type = DialogType.QUESTION,
        ) {
            val fokusHarga = remember { FocusRequester() }
            // requestFocus throws if the requester is not yet attached; runCatching swallows that,
            // and siap is still set so later recompositions do not steal focus again.
            LaunchedEffect(Unit) { if (!siap.value) { runCatching { fokusHarga.requestFocus() }; siap.value = true } }
            AngkaInput(
                "Harga Jual", state.newHargaJual, { viewModel.state = viewModel.state.copy(newHargaJual = it) },
                Modifier.fillMaxWidth().focusRequester(fokusHarga).onPreviewKeyEvent(PriceUpdateEscapeKeyHandler(viewModel, siap)),
            )
        }
    }
    // Number and expiry are edited straight into state; PASANG hands them to simpanBatchDialog,
    // while dismissing only hides the dialog and leaves the typed values in state.
    if (state.showBatchDialog) {
        CustomDialog(
            title = "Batch barang",
            onConfirm = { simpanBatchDialog(viewModel) },
            onDismiss = { viewModel.state = viewModel.state.copy(showBatchDialog = false) },
            confirmText = "PASANG",
        ) {
            CustomInput(value = state.batchDialogNoBatch, onValueChange = { viewModel.state = viewModel.state.copy(batchDialogNoBatch = it) }, label = "No. Batch")
            CustomDateInput(value = state.batchDialogTglExpired, onValueChange = { viewModel.state = viewModel.state.copy(batchDialogTglExpired = it) }, label = "Kedaluwarsa")
        }
    }
    // Import choice: PILIH FILE opens the file picker and dismissing closes the choice, while the
    // two extra buttons paste or create a template.
    if (state.showUnitImportChoice) {
        CustomDialog(
            title = "Import unit / IMEI",
            message = "Ambil daftar unit dari file template (.xlsx) atau dari sel Excel yang sudah disalin (Ctrl+C).",
            onConfirm = { viewModel.pilihFileUnitImport() },
            onDismiss = { viewModel.tutupPilihanUnitImport() },
            confirmText = "PILIH FILE",
        ) {
            OutlinedButton(onClick = {
                val teks = runCatching {
                    // Reads the desktop clipboard through AWT; an empty clipboard, non-text
                    // content or a failed cast all end up as an empty string passed to the view
                    // model.
                    java.awt.Toolkit.getDefaultToolkit().systemClipboard.getData(java.awt.datatransfer.DataFlavor.stringFlavor) as String
                }.getOrDefault("")
                viewModel.onUnitPasteText(teks)
            }) { Text("TEMPEL DARI EXCEL") }
            // The choice dialog is closed before the template export starts.
            OutlinedButton(onClick = { viewModel.tutupPilihanUnitImport(); viewModel.exportUnitTemplate() }) { Text("BUAT TEMPLATE") }
        }
    }
    // The file picker's visibility follows the state flag; a picked file and closing are both
    // passed to the view model.
    snr.keikopos.feature.transaksi.pembelian.ocr.ExcelImportPickerDialog(
        state.showUnitImportPicker, { viewModel.onUnitFilePicked(it) }, { viewModel.closeUnitImportPicker() },
    )
    // The preview shows only when the flag is set and import data exists; a set flag with null
    // data shows nothing.
    state.textileImportData?.takeIf { state.showUnitImportPreview }?.let { data ->
        snr.keikopos.feature.transaksi.pembelian.unit.UnitImportPreview(data, onImport = { viewModel.applyUnitImport() }, onDismiss = { viewModel.closeUnitImportPreview() })
    }
    // Lists each barcode already in use, with a title built from their count; OK is the only
    // action.
    if (state.showBarcodeTerpakai) {
        CustomDialog(
            title = snr.keikopos.feature.transaksi.pembelian.unit.judulBarcodeTerpakai(state.barcodeTerpakai.size),
            onConfirm = { viewModel.tutupDialogBarcodeTerpakai() },
            confirmText = "OK",
            buttonCount = 1,
        ) {
            state.barcodeTerpakai.forEach { Text(snr.keikopos.feature.transaksi.pembelian.unit.pesanBarcodeTerpakai(it)) }
        }
    }
    // Confirming discards the cart by starting a new transaction; dismissing leaves the note
    // untouched.
    if (state.showCancelModal) {
        CustomDialog(
            title = "Batalkan nota?",
            message = "Isi keranjang akan dibuang.",
            onConfirm = { viewModel.transaksiBaru() },
            onDismiss = viewModel::dismissCancelConfirm,
            confirmText = "BUANG",
            type = DialogType.WARNING,
        )
    }
    // Authorization dialog state is read as one snapshot for this composition.
    val auth = state.authState
    if (auth.isAuthVisible) {
        CustomDialog(
            title = "Otorisasi",
            message = if (auth.authUsers.isEmpty()) "Tidak ada user yang berhak mengubah data." else "Pilih user yang berhak lalu isi password-nya.",
            onConfirm = viewModel::confirmAuth,
            onDismiss = viewModel::closeAuth,
            confirmText = "OTORISASI",
        ) {
            // Users are compared by id to draw the filled marker, so only the selected user shows
            // it.
            auth.authUsers.forEach { u ->
                Text(
                    (if (u.id == auth.selectedAuthUser?.id) "● " else "○ ") + u.userName,
                    Modifier.fillMaxWidth().clickable { viewModel.onAuthUserSelected(u) }.padding(vertical = 4.dp),
                )
            }
            CustomInput(value = auth.authPasswordInput, onValueChange = viewModel::onAuthPasswordChange, label = "Password", isPassword = true)
            // An error line appears only while the view model has an error message set.
            auth.authErrorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

/**
 * Builds the entry form: note header, item entry row, cart, and payment and totals at the bottom.
 */
@Composable
private fun FormPembelian(c: PembelianUiController, viewModel: PembelianViewModel, modifier: Modifier) {
    // One requester per field the view model or key handlers can move focus to.
    val fokusKode = remember { FocusRequester() }
    val fokusQty = remember { FocusRequester() }
    val fokusSatuan = remember { FocusRequester() }
    val fokusHpp = remember { FocusRequester() }
    val fokusDisc1 = remember { FocusRequester() }
    val fokusDisc2 = remember { FocusRequester() }
    val fokusDiscAkhir = remember { FocusRequester() }
    val fokusTunai = remember { FocusRequester() }
    val focusManager = LocalFocusManager.current
    // Enter di Satuan: isian berikutnya dalam rantai form barang (HPP).
    val rantaiFokus = remember { listOf(fokusKode, fokusQty, fokusSatuan, fokusHpp, fokusDisc1, fokusDisc2) }
    // The unit field is index 0 of its own one-item list, and the handler falls back to the code
    // field.
    val satuanEnter = rememberPembelianSatuanEnterKeyHandler(remember { listOf(fokusSatuan) }, 0, rantaiFokus, fokusKode)
    val target = viewModel.state.focusRequesterTarget
    // The view model asks for focus by setting a target; resetting it to null after focusing lets
    // the same target be requested again later and retrigger this effect.
    LaunchedEffect(target) {
        val f = when (target) {
            PembelianState.FocusTarget.Barcode -> fokusKode
            PembelianState.FocusTarget.Qty -> fokusQty
            PembelianState.FocusTarget.Satuan -> fokusSatuan
            PembelianState.FocusTarget.HPP -> fokusHpp
            PembelianState.FocusTarget.Disc1 -> fokusDisc1
            PembelianState.FocusTarget.Disc2 -> fokusDisc2
            PembelianState.FocusTarget.DiscAkhir -> fokusDiscAkhir
            PembelianState.FocusTarget.Tunai -> fokusTunai
            else -> null
        }
        if (f != null) { runCatching { f.requestFocus() }; viewModel.state = viewModel.state.copy(focusRequesterTarget = null) }
    }
    // F5 di form: cari barang.
    Column(modifier.onPreviewKeyEvent { e -> (e.type == KeyEventType.KeyDown && e.key == Key.F5).also { if (it) c.onOpenFindBarang() } }, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomInput(value = c.noTrx, onValueChange = c::onNoTrxChange, label = "No. Nota", modifier = Modifier.width(190.dp))
            CustomDateInput(value = c.tanggal, onValueChange = c::onTanggalChange, label = "Tanggal", modifier = Modifier.width(150.dp))
            OutlinedButton(onClick = c::onOpenFindSupplier) { Text("Supplier: ${c.supplierKode} — ${c.supplierNama}") }
            c.supplierSaldo?.takeIf { it > 0.0 }?.let { Text("Hutang: ${formatCurrency(it)}", color = MaterialTheme.colorScheme.error) }
            // Lokasi options are location codes, and changes go through a handler on the view
            // model instead of the controller.
            CustomExposedDropdown(value = c.selectedLokasi, label = "Lokasi", options = c.availableLokasi.map { it.kode }, onValueChange = PembelianLokasiChangeHandler(viewModel), modifier = Modifier.width(150.dp))
            CustomExposedDropdown(value = c.tipePpn, label = "PPN", options = TIPE_PPN, onValueChange = c::onTipePpnChange, modifier = Modifier.width(140.dp))
            // Enter in No. DO moves focus to the next field through the focus manager.
            CustomInput(value = c.noDo, onValueChange = c::onNoDoChange, label = "No. DO", modifier = Modifier.width(140.dp).onPreviewKeyEvent(EnterFocusNextFunction(focusManager)))
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Typing in the code field and Enter both go to the view model through handlers; the
            // keyboard actions all run the same submit as CEK.
            CustomInput(
                value = c.inputKodeBrg,
                onValueChange = PembelianKodeInputChangeHandler(viewModel),
                label = "Kode Barang",
                modifier = Modifier.width(170.dp).focusRequester(fokusKode).onPreviewKeyEvent(PembelianCheckBarangKeyHandler(viewModel)),
                keyboardActions = KeyboardActions(onDone = { c.onSubmitKodeBrg() }, onNext = { c.onSubmitKodeBrg() }, onGo = { c.onSubmitKodeBrg() }),
            )
            OutlinedButton(onClick = c::onSubmitKodeBrg) { Text("CEK") }
            OutlinedButton(onClick = c::onOpenFindBarang) { Text("CARI") }
            Text(c.selectedBarangNama ?: "—", Modifier.width(180.dp), fontWeight = FontWeight.SemiBold)
            // The unit dropdown takes its requester as a parameter, and Enter there follows the
            // focus chain.
            CustomExposedDropdown(value = c.inputSatuan, label = "Satuan", options = c.availableSatuan, onValueChange = c::onSatuanChange, modifier = Modifier.width(110.dp).onPreviewKeyEvent(satuanEnter), focusRequester = fokusSatuan)
            // Enter moves qty to unit, HPP to disc 1 and disc 1 to disc 2, while Enter in disc 2
            // adds the item, so a line can be typed without the mouse.
            AngkaInput("Qty", c.inputQty, PembelianQtyChangeHandler(viewModel), Modifier.width(90.dp).focusRequester(fokusQty).onPreviewKeyEvent(PembelianSatuanFocusKeyHandler(viewModel.state, viewModel)))
            AngkaInput("HPP", c.inputHPP, PembelianHppChangeHandler(viewModel), Modifier.width(120.dp).focusRequester(fokusHpp).onPreviewKeyEvent(PembelianDisc1FocusKeyHandler(viewModel)))
            AngkaInput("Disc 1 %", c.inputDisc1Persen, PembelianDisc1ChangeHandler(viewModel), Modifier.width(80.dp).focusRequester(fokusDisc1).onPreviewKeyEvent(PembelianDisc2FocusKeyHandler(viewModel)))
            AngkaInput("Disc 2 %", c.inputDisc2Persen, PembelianDisc2ChangeHandler(viewModel), Modifier.width(80.dp).focusRequester(fokusDisc2).onPreviewKeyEvent(PembelianAddItemKeyHandler(viewModel)))
            // The same button adds a new line or updates the selected one, and BATAL leaves edit
            // mode.
            CustomButton(text = if (c.isEditingItem) "UBAH" else "TAMBAH", onClick = c::onAddItem, fillMaxWidth = false)
            if (c.isEditingItem) OutlinedButton(onClick = c::onCancelEditItem) { Text("BATAL") }
            OutlinedButton(onClick = c::onOpenImportUnit) { Text("IMPORT UNIT") }
        }
        KeranjangBeli(c, viewModel, Modifier.fillMaxWidth().weight(1f))
        HorizontalDivider()
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomExposedDropdown(value = c.metodeBayar, label = "Metode Bayar", options = METODE_BAYAR, onValueChange = c::onMetodeBayarChange, modifier = Modifier.width(150.dp))
                    // Enter in Tunai or Non-Tunai runs the save action.
                    AngkaInput("Tunai", c.tunai, TunaiChangeFunction(viewModel), Modifier.width(140.dp).focusRequester(fokusTunai).onPreviewKeyEvent(EnterLanjutDariTunaiFunction(c::onSimpan)))
                    AngkaInput("Non-Tunai", c.nonTunai, NonTunaiChangeFunction(viewModel), Modifier.width(140.dp).onPreviewKeyEvent(EnterLanjutFunction(c::onSimpan)))
                    // The bank dropdown appears only when banks are available; a null selection
                    // shows as empty.
                    if (c.availableBanks.isNotEmpty()) {
                        CustomExposedDropdown(value = c.selectedBank.orEmpty(), label = "Bank", options = c.availableBanks, onValueChange = c::onBankChange, modifier = Modifier.width(140.dp))
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Days are shown as a number and stored as an integer, so 7.9 typed becomes 7.
                    AngkaInput("Jatuh Tempo (hari)", c.jatuhTempoDays.toDouble(), { c.onJatuhTempoDaysChange(it.toInt()) }, Modifier.width(150.dp).onPreviewKeyEvent(EnterFocusNextFunction(focusManager)))
                    Text(if (c.jatuhTempo.isBlank()) "" else "Jatuh tempo ${c.jatuhTempo}")
                    // Giro fields appear only for the BG payment method.
                    if (c.metodeBayar == "BG") {
                        CustomInput(value = c.noBG, onValueChange = c::onNoBGChange, label = "No. BG", modifier = Modifier.width(140.dp))
                        CustomDateInput(value = c.jatuhTempoBG, onValueChange = c::onJatuhTempoBGChange, label = "Jatuh Tempo BG", modifier = Modifier.width(150.dp))
                        CustomInput(value = c.bankBG, onValueChange = c::onBankBGChange, label = "Bank BG", modifier = Modifier.width(140.dp))
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    AngkaInput("Ongkir", c.biayaPerolehan, c::onBiayaPerolehanChange, Modifier.width(100.dp))
                    CustomExposedDropdown(value = c.tipeBiayaPerolehan, label = "Tipe Ongkir", options = TIPE_ONGKIR, onValueChange = c::onTipeBiayaPerolehanChange, modifier = Modifier.width(170.dp))
                    OutlinedButton(onClick = c::onOpenFindExpedisi) { Text("Expedisi: ${c.expedisiTerpilih?.nama ?: "—"}", maxLines = 1) }
                    // Save is disabled while a save runs or the cart is empty, which blocks a
                    // second save of the same note.
                    CustomButton(text = "SIMPAN", onClick = c::onSimpan, enabled = !c.isSaving && c.cartItems.isNotEmpty(), isLoading = c.isSaving, fillMaxWidth = false)
                    OutlinedButton(onClick = c::onBatal) { Text("BATAL") }
                }
            }
            // Totals column: amounts come already calculated from the controller; only the end
            // discount is editable here.
            Column(Modifier.width(300.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                BarisTotal("Subtotal", c.subtotalAll)
                BarisTotal("Diskon item", c.discountAll)
                // Enter in the end discount moves focus to the Tunai field through the view model.
                AngkaInput("Diskon akhir", c.discAkhir, DiscAkhirChangeFunction(viewModel), Modifier.fillMaxWidth().focusRequester(fokusDiscAkhir).onPreviewKeyEvent(EnterToTunaiFocusFunction(viewModel)))
                // DPP and PPN rows are hidden only for NON_PPN; both other PPN types show them.
                if (c.tipePpn != "NON_PPN") {
                    BarisTotal("DPP", c.dpp)
                    BarisTotal("PPN ${formatInputNumber(c.ppnRate)}%", c.ppnAmount)
                }
                BarisTotal("Total bayar", c.totalBayar, tebal = true)
                // A positive remainder is labelled as debt and drawn bold; zero or negative shows
                // plain.
                BarisTotal(if (c.sisa > 0.0) "Sisa (hutang)" else "Sisa", c.sisa, tebal = c.sisa > 0.0)
            }
        }
    }
}

/**
 * Cart table: one row per line with its actions, and the unit panel under the expanded row.
 */
@Composable
private fun KeranjangBeli(c: PembelianUiController, viewModel: PembelianViewModel, modifier: Modifier) {
    val unitPerBaris = viewModel.state.cartUnits
    val onEdit = PembelianOpenEditItemHandler(viewModel)
    val onHapus = PembelianRemoveItemHandler(viewModel)
    val bukaUnit = PembelianToggleUnitExpandHandler(viewModel)
    Column(modifier) {
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            // Header weights must match the row weights below one for one, or the columns stop
            // lining up.
            listOf("No" to 0.4f, "Kode" to 1f, "Nama" to 2f, "Satuan" to 0.7f, "Qty" to 0.7f, "HPP" to 1f, "Diskon" to 1f, "Subtotal" to 1.1f, "Batch" to 0.9f, "" to 1.6f)
                .forEach { (j, w) -> Text(j, Modifier.weight(w), style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold) }
        }
        HorizontalDivider()
        // The hint is shown above the empty list instead of inside it.
        if (c.cartItems.isEmpty()) {
            Text("Belum ada barang. Ketik kode barang lalu CEK.", Modifier.padding(12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn(Modifier.fillMaxWidth()) {
            // Clicking a row selects it by index for editing.
            itemsIndexed(c.cartItems) { i, d ->
                Row(
                    Modifier.fillMaxWidth().clickable { c.onSelectItem(i) }.padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("${i + 1}", Modifier.weight(0.4f))
                    Text(d.kodeBarang.orEmpty(), Modifier.weight(1f))
                    Text(d.namaBarang.orEmpty(), Modifier.weight(2f))
                    // The second unit, when set, is shown in place of the base unit.
                    Text(d.satuan2 ?: d.satuan.orEmpty(), Modifier.weight(0.7f))
                    Text(formatInputNumber(d.qty), Modifier.weight(0.7f))
                    Text(formatCurrency(d.hpp), Modifier.weight(1f))
                    Text(formatCurrency(d.subDiscount), Modifier.weight(1f))
                    // Net line amount is subtotal minus discount, with null taken as 0: 100000 and
                    // 5000 give 95000.
                    Text(formatCurrency((d.subTotal ?: 0.0) - (d.subDiscount ?: 0.0)), Modifier.weight(1.1f))
                    // Joins the batch number and unit count with a dot, e.g. "B01 · 3 unit";
                    // either part is left out when missing, giving an empty cell when both are.
                    Text(listOfNotNull(d.noBatch, (unitPerBaris[i]?.size ?: 0).takeIf { it > 0 }?.let { "$it unit" }).joinToString(" · "), Modifier.weight(0.9f))
                    Row(Modifier.weight(1.6f), verticalAlignment = Alignment.CenterVertically) {
                        // Marks rows whose code is in the set of codes OCR could not match.
                        val belumCocok = d.kodeBarang in viewModel.state.ocrUnmatchedKodes
                        // The call returns a composable that the trailing () invokes at once;
                        // print, add-new and price update are passed as null.
                        PembelianCartActionButton(
                            onPrintBarcode = null, originalIndex = i, onEdit = onEdit, onRemove = onHapus,
                            isUnmatched = belumCocok, onAddNew = null, onUpdateHarga = null, bolehBatch = true, cardRow = false,
                            onBatch = c::onOpenBatchDialog, onToggleUnitExpand = bukaUnit, cartUnits = unitPerBaris,
                            expandedCartIndex = viewModel.state.expandedCartIndex, curTipe = null,
                        )()
                        // Each row keeps its own menu open flag.
                        val menuBuka = remember { mutableStateOf(false) }
                        Box {
                            IconButton(onClick = { menuBuka.value = true }) { Icon(Icons.Default.MoreVert, contentDescription = "Menu lainnya") }
                            DropdownMenu(expanded = menuBuka.value, onDismissRequest = { menuBuka.value = false }) {
                                // The overflow menu receives the same unmatched flag, edit,
                                // remove, unit and batch actions as the buttons beside it.
                                MenuLainnyaItems(
                                    belumCocok, i, menuBuka, onEdit, onHapus, null, null, null, null, null, bukaUnit,
                                    unitPerBaris, "", true, c::onOpenBatchDialog,
                                )
                            }
                        }
                    }
                }
                // Only the row whose index equals the expanded index shows its unit panel, so at
                // most one is open.
                if (viewModel.state.expandedCartIndex == i) PanelUnitBaris(viewModel, i)
            }
        }
    }
}

/**
 * History view: period, custom dates, search and a deleted toggle above a paged grid.
 */
@Composable
private fun RiwayatPembelian(viewModel: PembelianViewModel, modifier: Modifier) {
    val state = viewModel.state
    // Today's date is read once when the view first composes and used as the custom range default.
    val hariIni = remember { java.time.LocalDate.now().toString() }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomExposedDropdown(
                value = state.historyDateFilter,
                label = "Periode",
                options = state.historyDateOptions,
                // Custom mulai dari rentang hari ini (atau rentang yang sudah diisi).
                onValueChange = { f ->
                    if (f == "Custom") ApplyCustomDateRange(viewModel)(state.historyStartDate.ifBlank { hariIni }, state.historyEndDate.ifBlank { hariIni })
                    else OnDateFilterChange(viewModel)(f)
                },
                modifier = Modifier.width(160.dp),
            )
            // Date fields appear only while the period is Custom.
            if (state.historyDateFilter == "Custom") {
                CustomDateInput(value = state.historyStartDate, onValueChange = OnStartDateChange(viewModel), label = "Dari", modifier = Modifier.width(150.dp))
                CustomDateInput(value = state.historyEndDate, onValueChange = OnEndDateChange(viewModel), label = "Sampai", modifier = Modifier.width(150.dp))
            }
            CustomInput(
                value = state.searchTerm,
                onValueChange = OnSearchTermChange(viewModel),
                placeholder = "Cari no. nota / supplier / no. DO",
                modifier = Modifier.weight(1f),
            )
            CommonCompactSwitch(
                checked = state.tampilkanYangDihapus,
                onCheckedChange = OnTampilkanYangDihapusChange(viewModel),
                label = "Tampilkan Terhapus",
            )
        }
        // With no result yet the grid gets an empty list and total 0; page and page size are kept
        // in state and changed through handlers.
        PembelianHistoryDesktopGrid(
            historyList = state.historyResult?.items.orEmpty(),
            expandedDetails = state.historyDetails,
            onExpand = { viewModel.openDetail(it) },
            modifier = Modifier.fillMaxWidth().weight(1f),
            onEdit = { viewModel.editHistory(it) },
            onDelete = { viewModel.deleteHistory(it) },
            onUndelete = { viewModel.undeleteHistory(it) },
            halamanLuar = state.currentPage,
            totalLuar = state.historyResult?.total ?: 0,
            perHalamanLuar = state.historyPageSize,
            onHalaman = OnPageChange(viewModel),
            onPerHalaman = OnPageSizeChange(viewModel),
        )
    }
}

/**
 * A row of the totals column: label on the left, amount right-aligned, bold when asked.
 */
@Composable
private fun BarisTotal(label: String, nilai: Double, tebal: Boolean = false) {
    Row(Modifier.fillMaxWidth()) {
        Text(label, Modifier.weight(1f))
        Text(formatCurrency(nilai), fontWeight = if (tebal) FontWeight.Bold else FontWeight.Normal, textAlign = TextAlign.End)
    }
}

/** Isian angka: teks bebas, nilai dikirim bila terbaca sebagai angka (koma = titik desimal). */
@Composable
private fun AngkaInput(label: String, nilai: Double, onChange: (Double) -> Unit, modifier: Modifier) {
    // Holds the typed text separately so partial input such as a blank field or "12.50" is not
    // reformatted while typing.
    var teks by remember { mutableStateOf(formatInputNumber(nilai)) }
    // The text is reset when its parsed value differs from the incoming value: after an item is
    // added and HPP goes back to 0, text "12.5" parses to 12.5, not 0, and becomes the formatted
    // 0.
    val terbaca = teks.replace(",", ".").toDoubleOrNull() ?: 0.0
    if (terbaca != nilai) teks = formatInputNumber(nilai)
    CustomInput(
        value = teks,
        onValueChange = { baru -> teks = baru; baru.replace(",", ".").toDoubleOrNull()?.let(onChange) ?: if (baru.isBlank()) onChange(0.0) else Unit },
        label = label,
        modifier = modifier,
        textAlign = TextAlign.End,
    )
}

/** Judul item menu dengan keterangan kecil di bawahnya (menu baris keranjang). */
@Composable
internal fun LabelWithSubtitle(label: String, subtitle: String) {
    // Title above a smaller, muted subtitle.
    Column {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Text(subtitle, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

/** Satu barang nota tersimpan di dialog cetak label: CETAK mengirim labelnya sebanyak qty beli. */
@Composable
private fun BarisCetakBarcode(pilihan: PembelianBarcodeChoice, spec: LabelSpec, snackbar: SnackbarHostState) {
    // Prints one saved line with its label count; the scope below belongs to this row, so leaving
    // the dialog cancels a print still running.
    val cetak = rememberPrintBarcodeChoice(pilihan, 1, true, spec, snackbar)
    val scope = rememberCoroutineScope()
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text("${pilihan.barcode} · ${pilihan.nama} · ${pilihan.count} label", Modifier.weight(1f))
        // Printing runs on the IO dispatcher so the dialog stays responsive.
        OutlinedButton(onClick = { scope.launch { withContext(Dispatchers.IO) { cetak() } } }) { Text("CETAK") }
    }
}

/** Unit berbarcode baris keranjang [index]: isian barcode/nama/harga jual/qty (Enter menambah) dan daftarnya. */
@Composable
private fun PanelUnitBaris(viewModel: PembelianViewModel, index: Int) {
    // Shows the unit entry fields for the cart row at [index] and the units already added to it.
    val s = viewModel.state
    val fokusBarcode = remember { FocusRequester() }
    // Focuses the barcode field on first display and again each time the trigger value changes;
    // failures before attachment are ignored.
    LaunchedEffect(s.unitFocusBarcodeTrigger) { runCatching { fokusBarcode.requestFocus() } }
    val tambah = PembelianAddUnitToCartHandler(viewModel)
    val hapus = PembelianRemoveUnitFromCartHandler(viewModel)
    Column(Modifier.fillMaxWidth().padding(start = 24.dp, bottom = 6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Enter in the barcode field adds the unit to this row, the same as TAMBAH UNIT.
            CustomInput(value = s.unitInputBarcode, onValueChange = UnitInputBarcodeChangeFunction(viewModel), label = "Barcode unit", modifier = Modifier.width(180.dp).focusRequester(fokusBarcode).onEnterAksi { tambah(index) })
            CustomInput(value = s.unitInputNama, onValueChange = PembelianUnitNamaChangeHandler(viewModel), label = "Nama unit", modifier = Modifier.width(180.dp))
            CustomInput(value = s.unitInputHargaJual, onValueChange = PembelianUnitHargaJualChangeHandler(viewModel), label = "Harga jual unit", modifier = Modifier.width(130.dp))
            CustomInput(value = s.unitInputQty, onValueChange = PembelianUnitQtyChangeHandler(viewModel), label = "Qty unit", modifier = Modifier.width(90.dp))
            OutlinedButton(onClick = { tambah(index) }) { Text("TAMBAH UNIT") }
        }
        // A row with no units lists nothing; removing passes both the cart row index and the
        // unit's position.
        s.cartUnits[index].orEmpty().forEachIndexed { u, unit ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${unit.barcode} · ${unit.nama} · ${formatInputNumber(unit.stok)}", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                OutlinedButton(onClick = { hapus(index, u) }) { Text("Hapus unit") }
            }
        }
    }
}
