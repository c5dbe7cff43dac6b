package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.feature.shared.PilihUnitDialog
import snr.keikopos.feature.shared.PilihVarianDialog
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.akuntansi.rememberViewModelLayar
import snr.keikopos.feature.transaksi.kas_keluar.DialogOtorisasi
import snr.keikopos.feature.transaksi.kas_keluar.PesanLayar
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatInputNumber
import snr.keikopos.models.v_BarangModel
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.transaksi.ReturJualHeadColorAccent
import snr.keikopos.ui2.transaksi.ReturJualHeadColorSuccess
import snr.sollero.feature.transaksi.returjual.ReturJualAddItemEnterKey
import snr.sollero.feature.transaksi.returjual.ReturJualHargaChange
import snr.sollero.feature.transaksi.returjual.ReturJualHargaEnterKey
import snr.sollero.feature.transaksi.returjual.ReturJualPageChange
import snr.sollero.feature.transaksi.returjual.ReturJualPageSizeChange
import snr.sollero.feature.transaksi.returjual.ReturJualSatuanEnterKey
import snr.sollero.feature.transaksi.returjual.ReturJualSearchTermChange
import snr.sollero.feature.transaksi.returjual.ReturJualSummaryEnterKey
import snr.sollero.feature.transaksi.returjual.ReturJualTampilkanYangDihapusChange
import snr.sollero.ui2.transaksi.ReturJualBankBGChange
import snr.sollero.ui2.transaksi.ReturJualJatuhTempoBGChange
import snr.sollero.ui2.transaksi.ReturJualNoBGChange

/**
 * Retur Jual: barang customer kembali dari nota penjualannya, lewat [ReturJualViewModel]: customer
 * dan nota asal dipilih, barang discan per kode (satuan, lokasi, batch), dibayar tunai, non-tunai,
 * BG atau potong nota, lalu disimpan dan dicetak; riwayat per periode dengan hapus dan pulihkan.
 */
@Composable
fun ReturJualScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    val vm = rememberViewModelLayar(switcher) { ReturJualViewModel(switcher, SessionManager.getInstance()) } ?: return
    val s = vm.state
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onBack) { Text("Kembali") }
                Text("Retur Jual", style = MaterialTheme.typography.titleLarge)
                Text(s.returHead.noTrx, color = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.weight(1f))
                OutlinedButton(onClick = vm::toggleView) { Text(if (s.showList) "Retur Baru" else "Riwayat") }
            }
            if (s.showList) RiwayatReturJual(vm) else EntriReturJual(vm)
        }
        PesanLayar(s.toastMessage, s.toastLevel, vm::consumeToast, Modifier.align(Alignment.BottomCenter))
    }
    DialogOtorisasi(s.authState, vm::onAuthUserSelected, vm::onAuthPasswordChange, vm::confirmAuth, vm::closeAuth)
    DialogReturJual(vm)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun EntriReturJual(vm: ReturJualViewModel) {
    val s = vm.state
    var kodeCustomer by remember { mutableStateOf("") }
    val fokusKode = remember { FocusRequester() }
    val fokusQty = remember { FocusRequester() }
    val fokusHarga = remember { FocusRequester() }
    LaunchedEffect(s.focusRequesterTarget) {
        val target = when (s.focusRequesterTarget) {
            ReturJualState.FocusTarget.Barcode -> fokusKode
            ReturJualState.FocusTarget.Qty -> fokusQty
            ReturJualState.FocusTarget.Harga -> fokusHarga
            else -> null
        } ?: return@LaunchedEffect
        runCatching { target.requestFocus() }
    }
    FlowRow(verticalArrangement = Arrangement.Center, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(
            kodeCustomer, { kodeCustomer = it; vm.onCustomerChange(it.trim()) }, label = { Text("Kode Customer") }, singleLine = true,
            modifier = Modifier.width(180.dp).onPreviewKeyEvent(ReturJualSummaryEnterKey(kodeCustomer.isNotBlank(), vm)),
        )
        Button(onClick = vm::bukaPilihFaktur, enabled = kodeCustomer.isNotBlank()) { Text("Cari Faktur") }
        s.fakturPotong?.let { f ->
            Text("Nota ${f.noTrx}   ${f.nama.orEmpty()}   ${f.tanggal.orEmpty()}   Total ${formatCurrency(f.total)}   Sisa ${formatCurrency(f.sisa)}",
                Modifier.align(Alignment.CenterVertically))
        }
    }
    if (s.barisNotaAsal.isNotEmpty()) {
        Text("Barang di nota (klik untuk diretur):", style = MaterialTheme.typography.labelMedium)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            s.barisNotaAsal.forEach { b ->
                val konv = if (b.konversi > 0) b.konversi else 1.0
                OutlinedButton(onClick = { vm.onKodeInputChange(b.kodeBarang); vm.checkBarang(b.kodeBarang) }) {
                    Text("${b.namaBarang ?: b.kodeBarang}: ${formatInputNumber(b.qty / konv)} ${b.satuan2.orEmpty()} @ ${formatCurrency(b.harga * konv)}")
                }
            }
        }
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Pilihan("Lokasi", s.selectedLokasi, s.listLokasi.map { it.kode to "${it.kode} - ${it.nama}" }, LokasiChangeHandler(vm))
        OutlinedTextField(
            s.inputKodeBrg, KodeInputChangeHandler(vm), label = { Text("Kode / Barcode") }, singleLine = true,
            modifier = Modifier.width(200.dp).focusRequester(fokusKode).onPreviewKeyEvent(KeyShortcutHandler(vm)),
        )
        s.selectedBarang?.let { b ->
            val satuan = listOfNotNull(b.satuan) + s.listMultiPrice.map { it.satuan }
            Pilihan("Satuan", s.satuan2 ?: b.satuan.orEmpty(), satuan.distinct().map { it to it }, SatuanChangeHandler(vm),
                Modifier.onPreviewKeyEvent(ReturJualSatuanEnterKey(vm)))
            AngkaField("Qty retur", s.inputQty, QtyChangeHandler(vm), Modifier.focusRequester(fokusQty).onPreviewKeyEvent(ReturJualHargaEnterKey(vm)))
            AngkaField("Harga", s.inputHarga, ReturJualHargaChange(vm), Modifier.focusRequester(fokusHarga).onPreviewKeyEvent(ReturJualAddItemEnterKey(vm)))
            Button(onClick = vm::addItem, modifier = Modifier.align(Alignment.CenterVertically)) { Text("Tambah") }
            Text(b.nama.orEmpty() + s.selectedVarianLabel.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty() +
                s.selectedUnitLabel.takeIf { it.isNotBlank() }?.let { " [$it]" }.orEmpty(), Modifier.align(Alignment.CenterVertically))
        }
    }
    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 260.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        itemsIndexed(s.cartItems) { i, it ->
            val konv = (it.konversi ?: 1.0).takeIf { k -> k > 0 } ?: 1.0
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("${i + 1}. ${it.namaBarang ?: it.kodeBarang}", Modifier.width(260.dp))
                Text("${formatInputNumber((it.qty ?: 0.0) / konv)} ${it.satuan2 ?: it.satuan.orEmpty()}", Modifier.width(110.dp))
                Text("@ ${formatCurrency((it.harga ?: 0.0) * konv)}", Modifier.width(110.dp))
                Text(formatCurrency(it.subHarga), Modifier.width(110.dp))
                Text(it.lokasi.orEmpty(), Modifier.width(50.dp))
                Text(listOfNotNull(it.noBatch, it.tglExpired).joinToString(" "), Modifier.width(140.dp))
                TextButton(onClick = OpenBatchAction(vm::openBatchDialog, i)) { Text("Batch") }
                TextButton(onClick = RemoveCartItemAction(vm, i)) { Text("Hapus") }
            }
        }
    }
    Text("DPP ${formatCurrency(s.dpp)}   PPN ${formatCurrency(s.ppnAmount)}   Total Retur ${formatCurrency(s.totalBayar)}   " +
        "Tunai ${formatCurrency(s.returHead.tunai)}   Non-Tunai ${formatCurrency(s.returHead.nonTunai)}",
        style = MaterialTheme.typography.titleSmall)
    val metode = s.metodeBayar ?: "tunai"
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        for ((kunci, label) in listOf("tunai" to "Tunai", "non_tunai" to "Non Tunai", "bg" to "BG", "potong_nota" to "Potong Nota")) {
            Row(Modifier.selectable(metode == kunci) { vm.onMetodeBayarChange(kunci) }, verticalAlignment = Alignment.CenterVertically) {
                RadioButton(metode == kunci, null); Text(label)
            }
        }
        if (metode == "non_tunai") Pilihan("Bank", s.returHead.bank.orEmpty(), vm.availableBanks.map { it to it }, vm::onBankChange)
        if (metode == "bg") {
            OutlinedTextField(s.noBG.orEmpty(), ReturJualNoBGChange(vm), label = { Text("No. BG") }, singleLine = true, modifier = Modifier.width(150.dp))
            OutlinedTextField(s.tglBG.orEmpty(), vm::onTglBGChange, label = { Text("Tgl BG") }, singleLine = true, modifier = Modifier.width(130.dp))
            OutlinedTextField(s.jatuhTempoBG.orEmpty(), ReturJualJatuhTempoBGChange(vm), label = { Text("Jatuh Tempo") }, singleLine = true, modifier = Modifier.width(130.dp))
            OutlinedTextField(s.bankBG.orEmpty(), ReturJualBankBGChange(vm), label = { Text("Bank BG") }, singleLine = true, modifier = Modifier.width(150.dp))
        }
        Button(onClick = vm::saveTransaction, enabled = !s.isLoading) { Text("Simpan") }
    }
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ColumnScope.RiwayatReturJual(vm: ReturJualViewModel) {
    val s = vm.state
    val warna = rememberErpColors()
    LaunchedEffect(Unit) { ReturJualLoadHistoryAction(vm)(this) }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Pilihan("Periode", s.historyDateFilter, s.historyDateOptions.map { it to it }, ReturJualDateFilterChange(vm))
        if (s.historyDateFilter == "Custom") {
            OutlinedTextField(s.historyStartDate, ReturJualStartDateChange(vm), label = { Text("Dari (yyyy-MM-dd)") }, singleLine = true, modifier = Modifier.width(160.dp))
            OutlinedTextField(s.historyEndDate, ReturJualEndDateChange(vm), label = { Text("Sampai (yyyy-MM-dd)") }, singleLine = true, modifier = Modifier.width(160.dp))
            Button(onClick = { ReturJualApplyCustomDateRange(vm)(s.historyStartDate, s.historyEndDate) }) { Text("Terapkan") }
        }
        OutlinedTextField(s.searchTerm, ReturJualSearchTermChange(vm), label = { Text("Cari") }, singleLine = true, modifier = Modifier.width(180.dp))
        Button(onClick = { ReturJualPageChange(vm)(1) }) { Text("Cari") }
        Pilihan("Per halaman", s.historyPageSize.toString(), listOf(25, 50, 100).map { "$it" to "$it" }, { ReturJualPageSizeChange(vm)(it.toInt()) })
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(s.tampilkanYangDihapus, ReturJualTampilkanYangDihapusChange(vm)); Text("Tampilkan yang dihapus")
        }
    }
    Text("Total retur ${formatCurrency(s.totalRetur)}" + if (s.isLoadingHistory) "   (memuat…)" else "", style = MaterialTheme.typography.titleSmall)
    val hasil = s.historyResult
    LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        items(hasil?.items.orEmpty(), key = { it.noTrx }) { h ->
            Column {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalArrangement = Arrangement.Center) {
                    Text(h.noTrx, Modifier.width(170.dp).clickable(onClick = ExpandItemAction(vm::onHistoryExpand, h)), color = ReturJualHeadColorAccent(warna)(h))
                    Text(h.tanggal.orEmpty(), Modifier.width(150.dp))
                    Text(h.namaCustomer ?: h.customer.orEmpty(), Modifier.width(130.dp))
                    Text(h.noFakturPotong.orEmpty(), Modifier.width(130.dp))
                    Text(formatCurrency(h.nominal), Modifier.width(100.dp), color = ReturJualHeadColorSuccess(warna)(h))
                    with(ReturJualStatusPills(h)) { Content() }
                    TextButton(onClick = ExpandItemAction(vm::onHistoryExpand, h)) { Text(if (s.expandedNoTrx == h.noTrx) "Tutup" else "Detail") }
                    if (h.isDeleted) TextButton(onClick = UndeleteItemAction(vm::undeleteHistory, h)) { Text("Pulihkan") }
                    else TextButton(onClick = DeleteItemAction(vm::deleteHistory, h)) { Text("Hapus") }
                }
                if (s.expandedNoTrx == h.noTrx) s.expandedDetails[h.noTrx].orEmpty().forEach { d ->
                    val konv = (d.konversi ?: 1.0).takeIf { k -> k > 0 } ?: 1.0
                    Text("    ${d.namaBarang ?: d.kodeBarang}  ${formatInputNumber((d.qty ?: 0.0) / konv)} ${d.satuan2 ?: d.satuan.orEmpty()}  " +
                        "@ ${formatCurrency((d.harga ?: 0.0) * konv)} = ${formatCurrency(d.subHarga)}")
                }
            }
        }
    }
    if (hasil != null && hasil.total > s.historyPageSize) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = { ReturJualPageChange(vm)(s.currentPage - 1) }, enabled = s.currentPage > 1) { Text("Sebelumnya") }
        Text("Halaman ${s.currentPage}")
        TextButton(onClick = { ReturJualPageChange(vm)(s.currentPage + 1) }, enabled = s.currentPage * s.historyPageSize < hasil.total) { Text("Berikutnya") }
    }
}

/** Dialog layar retur jual: pilih nota asal, unit, varian, batch dan cari barang. */
@Composable
private fun DialogReturJual(vm: ReturJualViewModel) {
    val s = vm.state
    if (s.showPilihFaktur) Daftar("Pilih Nota Jual", vm::tutupPilihFaktur, s.listFakturBelumLunas.sortedWith(TanggalDescendingComparator()),
        if (s.memuatFaktur) "Memuat nota…" else "Tidak ada nota untuk customer ini.", { "${it.noTrx}   ${it.tanggal.orEmpty()}   ${it.nama.orEmpty()}   Sisa ${formatCurrency(it.sisa)}" },
        vm::onFakturPotongSelected)
    if (s.showUnitSelector) PilihUnitDialog(s.unitOptions, s.inputHarga, vm::dismissUnit, vm::selectUnit)
    if (s.showVarianSelector) PilihVarianDialog(s.varianOptions, vm::dismissVarian, vm::selectVarian)
    if (s.showBatchDialog) Daftar("Pilih Batch", vm::closeBatchDialog, s.batchDialogAvailable, "Barang ini tidak punya batch.",
        { "${it.noBatch}   exp ${it.tglExpired.orEmpty()}" }) { vm.onBatchDialogSelect(it.noBatch, it.tglExpired.orEmpty()) }
    if (s.showFindBarangModal) {
        val switcher = LocalRepositorySwitcher.current
        var cari by remember { mutableStateOf("") }
        var hasil by remember { mutableStateOf<List<v_BarangModel>>(emptyList()) }
        LaunchedEffect(cari) { hasil = runCatching { switcher.barangRepository.search(cari, 1, 30).items }.getOrDefault(emptyList()) }
        AlertDialog(
            onDismissRequest = vm::closeFindBarang,
            confirmButton = { TextButton(onClick = vm::closeFindBarang) { Text("Tutup") } },
            title = { Text("Cari Barang") },
            text = {
                Column {
                    OutlinedTextField(cari, { cari = it }, label = { Text("Nama / kode barang") }, singleLine = true)
                    LazyColumn(Modifier.heightIn(max = 320.dp)) {
                        items(hasil) { b -> Text("${b.kode}  ${b.nama.orEmpty()}", Modifier.fillMaxWidth().clickable { vm.onBarangSelected(b) }.padding(6.dp)) }
                    }
                }
            },
        )
    }
}

@Composable
private fun <T> Daftar(judul: String, tutup: () -> Unit, baris: List<T>, kosong: String, teks: (T) -> String, pilih: (T) -> Unit) {
    AlertDialog(
        onDismissRequest = tutup,
        confirmButton = { TextButton(onClick = tutup) { Text("Tutup") } },
        title = { Text(judul) },
        text = {
            if (baris.isEmpty()) Text(kosong)
            else LazyColumn(Modifier.heightIn(max = 360.dp)) {
                items(baris) { Text(teks(it), Modifier.fillMaxWidth().clickable { pilih(it) }.padding(6.dp)) }
            }
        },
    )
}

@Composable
private fun Pilihan(label: String, nilai: String, opsi: List<Pair<String, String>>, pilih: (String) -> Unit, modifier: Modifier = Modifier) {
    var buka by remember { mutableStateOf(false) }
    Box(modifier) {
        OutlinedButton(onClick = { buka = true }) { Text("$label: ${opsi.firstOrNull { it.first == nilai }?.second ?: nilai}") }
        DropdownMenu(buka, { buka = false }) {
            opsi.forEach { (kunci, teks) -> DropdownMenuItem(text = { Text(teks) }, onClick = { buka = false; pilih(kunci) }) }
        }
    }
}

@Composable
private fun AngkaField(label: String, nilai: Double, ubah: (Double) -> Unit, modifier: Modifier = Modifier) {
    var teks by remember { mutableStateOf(formatInputNumber(nilai)) }
    LaunchedEffect(nilai) { if ((teks.replace(",", ".").toDoubleOrNull() ?: 0.0) != nilai) teks = formatInputNumber(nilai) }
    OutlinedTextField(
        teks, { v -> teks = v; v.replace(",", ".").toDoubleOrNull()?.let(ubah) }, label = { Text(label) }, singleLine = true,
        modifier = modifier.width(120.dp),
    )
}
