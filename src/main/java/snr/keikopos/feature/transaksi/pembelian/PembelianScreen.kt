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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.feature.akuntansi.rememberViewModelLayar
import snr.keikopos.feature.help.HelpButton
import snr.keikopos.feature.transaksi.pembelian.controller.PembelianUiController
import snr.keikopos.global.CommonCompactSwitch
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
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.SupplierModel
import snr.keikopos.ui2.transaksi.rememberPembelianUiController

private val TIPE_PPN = listOf("Exclude", "INCLUDED", "NON_PPN")
private val METODE_BAYAR = listOf("TUNAI", "TRANSFER", "KREDIT", "BG")
private val TIPE_ONGKIR = listOf("Tambah ke tagihan", "CASH", "HUTANG_EXPEDISI")

/**
 * Pembelian: nota dari supplier (barang dengan qty, HPP, diskon bertingkat, PPN, bayar
 * tunai/transfer/kredit/BG, jatuh tempo) dan riwayatnya (cari, edit, hapus, pulihkan). Simpan
 * menaikkan stok lokasi dan HPP; sisa yang belum dibayar menjadi hutang ke supplier. [pesanan]
 * (supplier dan baris dari Purchase Order) membuka nota baru berisi barang pesanan itu.
 */
@Composable
fun PembelianScreen(onClose: () -> Unit, pesanan: Pair<SupplierModel?, List<BeliDetailModel>>? = null) {
    val switcher = LocalRepositorySwitcher.current
    val sessionManager = LocalSessionManager.current
    val viewModel = rememberViewModelLayar(Unit) { PembelianViewModel(switcher, sessionManager) } ?: return
    val c = rememberPembelianUiController(viewModel, {}, {}, {}, {}, onClose)
    val state = viewModel.state
    val snackbar = remember { SnackbarHostState() }
    val scopeLayar = rememberCoroutineScope()

    LaunchedEffect(Unit) {
        if (pesanan != null) viewModel.ambilPesanan(pesanan.first, pesanan.second) else viewModel.loadHistory()
    }
    LaunchedEffect(state.toastMessage) {
        val pesan = state.toastMessage ?: return@LaunchedEffect
        scopeLayar.launch { snackbar.showSnackbar(pesan) }
        viewModel.clearToast()
    }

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
            if (c.isHistoryOpen) RiwayatPembelian(viewModel, Modifier.fillMaxWidth().weight(1f))
            else FormPembelian(c, viewModel, Modifier.fillMaxWidth().weight(1f))
        }
        SnackbarHost(snackbar, Modifier.align(Alignment.BottomCenter)) { data -> CustomToastSnackbar(data, state.toastLevel) }
    }

    if (state.showFindSupplierModal) {
        CustomDialog(
            title = "Pilih Supplier",
            onConfirm = { viewModel.state = viewModel.state.copy(showFindSupplierModal = false) },
            onDismiss = { viewModel.state = viewModel.state.copy(showFindSupplierModal = false) },
            confirmText = "TUTUP",
            buttonCount = 1,
        ) {
            var cari by remember { mutableStateOf("") }
            CustomInput(value = cari, onValueChange = { cari = it }, placeholder = "Cari kode / nama supplier")
            LazyColumn(Modifier.heightIn(max = 320.dp)) {
                item {
                    Text("000 — UMUM", Modifier.fillMaxWidth().clickable { pilihSupplier(viewModel, null) }.padding(6.dp))
                }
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
    if (state.showFindExpedisiModal) {
        CustomDialog(
            title = "Pilih Expedisi",
            onConfirm = { viewModel.state = viewModel.state.copy(showFindExpedisiModal = false) },
            onDismiss = { viewModel.state = viewModel.state.copy(showFindExpedisiModal = false) },
            confirmText = "TUTUP",
            buttonCount = 1,
        ) {
            LazyColumn(Modifier.heightIn(max = 320.dp)) {
                item { Text("— tanpa expedisi —", Modifier.fillMaxWidth().clickable { c.onExpedisiSelected("") }.padding(6.dp)) }
                itemsIndexed(c.listExpedisi) { _, e ->
                    Text(e.nama, Modifier.fillMaxWidth().clickable { c.onExpedisiSelected(e.id) }.padding(6.dp))
                }
            }
        }
    }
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
                    java.awt.Toolkit.getDefaultToolkit().systemClipboard.getData(java.awt.datatransfer.DataFlavor.stringFlavor) as String
                }.getOrDefault("")
                viewModel.onUnitPasteText(teks)
            }) { Text("TEMPEL DARI EXCEL") }
            OutlinedButton(onClick = { viewModel.tutupPilihanUnitImport(); viewModel.exportUnitTemplate() }) { Text("BUAT TEMPLATE") }
        }
    }
    if (state.showUnitImportPicker) {
        var jalur by remember { mutableStateOf("") }
        CustomDialog(
            title = "File unit (.xlsx)",
            onConfirm = { viewModel.onUnitFilePicked(jalur.trim()) },
            onDismiss = { viewModel.closeUnitImportPicker() },
            confirmText = "BACA",
        ) {
            CustomInput(value = jalur, onValueChange = { jalur = it }, label = "Lokasi file")
        }
    }
    state.textileImportData?.takeIf { state.showUnitImportPreview }?.let { data ->
        CustomDialog(
            title = "Pratinjau import unit",
            message = "${data.kodeBarang} ${data.namaBarang} · ${data.units.size} unit · qty ${formatInputNumber(data.units.sumOf { it.qty })}" +
                (if (data.noDo.isNotBlank()) " · DO ${data.noDo}" else "") + (if (data.supplier.isNotBlank()) " · ${data.supplier}" else ""),
            onConfirm = { viewModel.applyUnitImport() },
            onDismiss = { viewModel.closeUnitImportPreview() },
            confirmText = "TERAPKAN",
        ) {
            LazyColumn(Modifier.heightIn(max = 260.dp)) {
                itemsIndexed(data.units) { _, u ->
                    Text("${u.barcode} · ${u.namaUnit} · ${formatInputNumber(u.qty)}" + (u.harga?.let { " · ${formatCurrency(it)}" } ?: ""))
                }
            }
        }
    }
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
    val auth = state.authState
    if (auth.isAuthVisible) {
        CustomDialog(
            title = "Otorisasi",
            message = if (auth.authUsers.isEmpty()) "Tidak ada user yang berhak mengubah data." else "Pilih user yang berhak lalu isi password-nya.",
            onConfirm = viewModel::confirmAuth,
            onDismiss = viewModel::closeAuth,
            confirmText = "OTORISASI",
        ) {
            auth.authUsers.forEach { u ->
                Text(
                    (if (u.id == auth.selectedAuthUser?.id) "● " else "○ ") + u.userName,
                    Modifier.fillMaxWidth().clickable { viewModel.onAuthUserSelected(u) }.padding(vertical = 4.dp),
                )
            }
            CustomInput(value = auth.authPasswordInput, onValueChange = viewModel::onAuthPasswordChange, label = "Password", isPassword = true)
            auth.authErrorMessage?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}

@Composable
private fun FormPembelian(c: PembelianUiController, viewModel: PembelianViewModel, modifier: Modifier) {
    val fokusKode = remember { FocusRequester() }
    val fokusQty = remember { FocusRequester() }
    val target = viewModel.state.focusRequesterTarget
    LaunchedEffect(target) {
        val f = when (target) {
            PembelianState.FocusTarget.Barcode -> fokusKode
            PembelianState.FocusTarget.Qty -> fokusQty
            else -> null
        }
        if (f != null) { runCatching { f.requestFocus() }; viewModel.state = viewModel.state.copy(focusRequesterTarget = null) }
    }
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomInput(value = c.noTrx, onValueChange = c::onNoTrxChange, label = "No. Nota", modifier = Modifier.width(190.dp))
            CustomDateInput(value = c.tanggal, onValueChange = c::onTanggalChange, label = "Tanggal", modifier = Modifier.width(150.dp))
            OutlinedButton(onClick = c::onOpenFindSupplier) { Text("Supplier: ${c.supplierKode} — ${c.supplierNama}") }
            c.supplierSaldo?.takeIf { it > 0.0 }?.let { Text("Hutang: ${formatCurrency(it)}", color = MaterialTheme.colorScheme.error) }
            CustomExposedDropdown(value = c.selectedLokasi, label = "Lokasi", options = c.availableLokasi.map { it.kode }, onValueChange = c::onLokasiChange, modifier = Modifier.width(150.dp))
            CustomExposedDropdown(value = c.tipePpn, label = "PPN", options = TIPE_PPN, onValueChange = c::onTipePpnChange, modifier = Modifier.width(140.dp))
            CustomInput(value = c.noDo, onValueChange = c::onNoDoChange, label = "No. DO", modifier = Modifier.width(140.dp))
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomInput(
                value = c.inputKodeBrg,
                onValueChange = c::onKodeInputChange,
                label = "Kode Barang",
                modifier = Modifier.width(170.dp).focusRequester(fokusKode),
                keyboardActions = KeyboardActions(onDone = { c.onSubmitKodeBrg() }, onNext = { c.onSubmitKodeBrg() }, onGo = { c.onSubmitKodeBrg() }),
            )
            OutlinedButton(onClick = c::onSubmitKodeBrg) { Text("CEK") }
            Text(c.selectedBarangNama ?: "—", Modifier.width(180.dp), fontWeight = FontWeight.SemiBold)
            CustomExposedDropdown(value = c.inputSatuan, label = "Satuan", options = c.availableSatuan, onValueChange = c::onSatuanChange, modifier = Modifier.width(110.dp))
            AngkaInput("Qty", c.inputQty, c::onQtyChange, Modifier.width(90.dp).focusRequester(fokusQty))
            AngkaInput("HPP", c.inputHPP, c::onHppChange, Modifier.width(120.dp))
            AngkaInput("Disc 1 %", c.inputDisc1Persen, c::onDisc1Change, Modifier.width(80.dp))
            AngkaInput("Disc 2 %", c.inputDisc2Persen, c::onDisc2Change, Modifier.width(80.dp))
            CustomButton(text = if (c.isEditingItem) "UBAH" else "TAMBAH", onClick = c::onAddItem, fillMaxWidth = false)
            if (c.isEditingItem) OutlinedButton(onClick = c::onCancelEditItem) { Text("BATAL") }
            OutlinedButton(onClick = c::onOpenImportUnit) { Text("IMPORT UNIT") }
        }
        KeranjangBeli(c, viewModel.state.cartUnits, Modifier.fillMaxWidth().weight(1f))
        HorizontalDivider()
        Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    CustomExposedDropdown(value = c.metodeBayar, label = "Metode Bayar", options = METODE_BAYAR, onValueChange = c::onMetodeBayarChange, modifier = Modifier.width(150.dp))
                    AngkaInput("Tunai", c.tunai, c::onTunaiChange, Modifier.width(140.dp))
                    AngkaInput("Non-Tunai", c.nonTunai, c::onNonTunaiChange, Modifier.width(140.dp))
                    if (c.availableBanks.isNotEmpty()) {
                        CustomExposedDropdown(value = c.selectedBank.orEmpty(), label = "Bank", options = c.availableBanks, onValueChange = c::onBankChange, modifier = Modifier.width(140.dp))
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    AngkaInput("Jatuh Tempo (hari)", c.jatuhTempoDays.toDouble(), { c.onJatuhTempoDaysChange(it.toInt()) }, Modifier.width(150.dp))
                    Text(if (c.jatuhTempo.isBlank()) "" else "Jatuh tempo ${c.jatuhTempo}")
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
                    CustomButton(text = "SIMPAN", onClick = c::onSimpan, enabled = !c.isSaving && c.cartItems.isNotEmpty(), isLoading = c.isSaving, fillMaxWidth = false)
                    OutlinedButton(onClick = c::onBatal) { Text("BATAL") }
                }
            }
            Column(Modifier.width(300.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                BarisTotal("Subtotal", c.subtotalAll)
                BarisTotal("Diskon item", c.discountAll)
                AngkaInput("Diskon akhir", c.discAkhir, c::onDiscAkhirChange, Modifier.fillMaxWidth())
                if (c.tipePpn != "NON_PPN") {
                    BarisTotal("DPP", c.dpp)
                    BarisTotal("PPN ${formatInputNumber(c.ppnRate)}%", c.ppnAmount)
                }
                BarisTotal("Total bayar", c.totalBayar, tebal = true)
                BarisTotal(if (c.sisa > 0.0) "Sisa (hutang)" else "Sisa", c.sisa, tebal = c.sisa > 0.0)
            }
        }
    }
}

@Composable
private fun KeranjangBeli(c: PembelianUiController, unitPerBaris: Map<Int, List<snr.keikopos.db.entities.BarangUnitEntity>>, modifier: Modifier) {
    Column(modifier) {
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            listOf("No" to 0.4f, "Kode" to 1f, "Nama" to 2f, "Satuan" to 0.7f, "Qty" to 0.7f, "HPP" to 1f, "Diskon" to 1f, "Subtotal" to 1.1f, "Batch" to 0.9f, "" to 1.6f)
                .forEach { (j, w) -> Text(j, Modifier.weight(w), style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold) }
        }
        HorizontalDivider()
        if (c.cartItems.isEmpty()) {
            Text("Belum ada barang. Ketik kode barang lalu CEK.", Modifier.padding(12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn(Modifier.fillMaxWidth()) {
            itemsIndexed(c.cartItems) { i, d ->
                Row(
                    Modifier.fillMaxWidth().clickable { c.onSelectItem(i) }.padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("${i + 1}", Modifier.weight(0.4f))
                    Text(d.kodeBarang.orEmpty(), Modifier.weight(1f))
                    Text(d.namaBarang.orEmpty(), Modifier.weight(2f))
                    Text(d.satuan2 ?: d.satuan.orEmpty(), Modifier.weight(0.7f))
                    Text(formatInputNumber(d.qty), Modifier.weight(0.7f))
                    Text(formatCurrency(d.hpp), Modifier.weight(1f))
                    Text(formatCurrency(d.subDiscount), Modifier.weight(1f))
                    Text(formatCurrency((d.subTotal ?: 0.0) - (d.subDiscount ?: 0.0)), Modifier.weight(1.1f))
                    Text(listOfNotNull(d.noBatch, (unitPerBaris[i]?.size ?: 0).takeIf { it > 0 }?.let { "$it unit" }).joinToString(" · "), Modifier.weight(0.9f))
                    Row(Modifier.weight(1.6f), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        OutlinedButton(onClick = { c.onOpenEditItem(i) }) { Text("Ubah") }
                        OutlinedButton(onClick = { c.onOpenBatchDialog(i) }) { Text("Batch") }
                        OutlinedButton(onClick = { c.onRemoveItem(i) }) { Text("Hapus") }
                    }
                }
            }
        }
    }
}

@Composable
private fun RiwayatPembelian(viewModel: PembelianViewModel, modifier: Modifier) {
    val state = viewModel.state
    Column(modifier, verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CustomExposedDropdown(
                value = state.historyDateFilter,
                label = "Periode",
                options = state.historyDateOptions,
                onValueChange = { viewModel.state = viewModel.state.copy(historyDateFilter = it, currentPage = 1); viewModel.loadHistory() },
                modifier = Modifier.width(160.dp),
            )
            if (state.historyDateFilter == "Custom") {
                CustomDateInput(value = state.historyStartDate, onValueChange = { viewModel.state = viewModel.state.copy(historyStartDate = it); viewModel.loadHistory() }, label = "Dari", modifier = Modifier.width(150.dp))
                CustomDateInput(value = state.historyEndDate, onValueChange = { viewModel.state = viewModel.state.copy(historyEndDate = it); viewModel.loadHistory() }, label = "Sampai", modifier = Modifier.width(150.dp))
            }
            CustomInput(
                value = state.searchTerm,
                onValueChange = { viewModel.state = viewModel.state.copy(searchTerm = it, currentPage = 1); viewModel.loadHistory() },
                placeholder = "Cari no. nota / supplier / no. DO",
                modifier = Modifier.weight(1f),
            )
            CommonCompactSwitch(
                checked = state.tampilkanYangDihapus,
                onCheckedChange = { viewModel.state = viewModel.state.copy(tampilkanYangDihapus = it); viewModel.loadHistory() },
                label = "Tampilkan Terhapus",
            )
        }
        Text(
            "Total ${formatCurrency(state.totalSum)} · dibayar ${formatCurrency(state.bayarSum)} · sisa hutang ${formatCurrency(state.sisaSum)}",
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.SemiBold,
        )
        DaftarNotaBeli(
            daftar = state.historyResult?.items.orEmpty(),
            rincian = state.historyDetails,
            onBuka = { viewModel.openDetail(it) },
            onEdit = { viewModel.editHistory(it) },
            onHapus = { viewModel.deleteHistory(it) },
            onPulihkan = { viewModel.undeleteHistory(it) },
            modifier = Modifier.fillMaxWidth().weight(1f),
        )
    }
}

/** Daftar nota riwayat: klik baris membuka rinciannya; edit/hapus nota aktif, pulihkan yang terhapus. */
@Composable
private fun DaftarNotaBeli(
    daftar: List<BeliHeadModel>,
    rincian: Map<String, List<BeliDetailModel>>,
    onBuka: (BeliHeadModel) -> Unit,
    onEdit: (BeliHeadModel) -> Unit,
    onHapus: (BeliHeadModel) -> Unit,
    onPulihkan: (BeliHeadModel) -> Unit,
    modifier: Modifier,
) {
    var terbuka by remember { mutableStateOf<String?>(null) }
    Column(modifier) {
        Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
            listOf("No. Nota" to 1.4f, "Tanggal" to 1.3f, "Supplier" to 1.5f, "Total" to 1f, "Bayar" to 1f, "Sisa" to 1f, "Status" to 0.8f, "Jatuh Tempo" to 1f, "" to 1.6f)
                .forEach { (j, w) -> Text(j, Modifier.weight(w), style = MaterialTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold) }
        }
        HorizontalDivider()
        if (daftar.isEmpty()) Text("Tidak ada nota pada periode ini", Modifier.padding(12.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        LazyColumn(Modifier.fillMaxWidth()) {
            itemsIndexed(daftar) { _, h ->
                val kunci = h.id.ifBlank { h.noTrx.orEmpty() }
                val status = when {
                    h.isDeleted -> "DELETED"
                    (h.sisa ?: 0.0) > 0.0 -> "HUTANG"
                    else -> "LUNAS"
                }
                Row(
                    Modifier.fillMaxWidth().clickable {
                        terbuka = if (terbuka == kunci) null else kunci
                        if (terbuka == kunci) onBuka(h)
                    }.padding(vertical = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(h.noTrx ?: h.id, Modifier.weight(1.4f))
                    Text(h.tanggal.orEmpty(), Modifier.weight(1.3f))
                    Text(h.namaSupplier ?: h.supplier, Modifier.weight(1.5f))
                    Text(formatCurrency(h.grandTotal), Modifier.weight(1f))
                    Text(formatCurrency((h.tunai ?: 0.0) + (h.nonTunai ?: 0.0)), Modifier.weight(1f))
                    Text(formatCurrency(h.sisa), Modifier.weight(1f), color = if ((h.sisa ?: 0.0) > 0.0) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface)
                    Text(status, Modifier.weight(0.8f))
                    Text(h.jTempo.orEmpty(), Modifier.weight(1f))
                    Row(Modifier.weight(1.6f), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        if (h.isDeleted) {
                            OutlinedButton(onClick = { onPulihkan(h) }) { Text("Pulihkan") }
                        } else {
                            OutlinedButton(onClick = { onEdit(h) }) { Text("Edit") }
                            OutlinedButton(onClick = { onHapus(h) }) { Text("Hapus") }
                        }
                    }
                }
                if (terbuka == kunci) {
                    Column(Modifier.fillMaxWidth().padding(start = 24.dp, bottom = 6.dp)) {
                        rincian[kunci].orEmpty().forEach { d ->
                            Text(
                                "${d.kodeBarang.orEmpty()} · ${d.namaBarang.orEmpty()} · ${formatInputNumber(d.qty)} ${d.satuan.orEmpty()} × " +
                                    "${formatCurrency(d.hpp)} − ${formatCurrency(d.subDiscount)} = ${formatCurrency((d.subTotal ?: 0.0) - (d.subDiscount ?: 0.0))}" +
                                    (d.lokasi?.let { " @ $it" } ?: ""),
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                    }
                }
                HorizontalDivider()
            }
        }
    }
}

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
    var teks by remember { mutableStateOf(formatInputNumber(nilai)) }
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
