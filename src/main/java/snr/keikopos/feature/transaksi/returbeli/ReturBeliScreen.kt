/*
 * Compose UI for purchase returns, driven by one ReturBeliViewModel. Every part reads the same
 * state snapshot s and sends input back through vm methods or handler objects built from vm. The
 * header button flips showList between the entry form and the history list, and only one of them
 * is composed at a time; the toast, the authorization dialog and the other dialogs sit on top of
 * either view. The entry form runs from supplier and source invoice, through item lookup, unit,
 * quantity, price, cart, tax totals and payment method, to save. Daftar, Pilihan and AngkaField
 * are small private list-dialog, dropdown and number-field helpers.
 */
package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.feature.transaksi.penjualan.ui.FindBarangModal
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
import androidx.compose.ui.unit.dp
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.akuntansi.rememberViewModelLayar
import snr.keikopos.feature.transaksi.kas_keluar.DialogOtorisasi
import snr.keikopos.feature.transaksi.kas_keluar.PesanLayar
import snr.keikopos.global.formatCurrency
import snr.keikopos.global.formatInputNumber
import snr.keikopos.models.v_BarangModel
import snr.sollero.feature.transaksi.returbeli.firstSearchIcon
import snr.sollero.ui2.transaksi.ReturBeliBankBGChange
import snr.sollero.ui2.transaksi.ReturBeliJatuhTempoBGChange
import snr.sollero.ui2.transaksi.ReturBeliKodeInputChange
import snr.sollero.ui2.transaksi.ReturBeliNoBGChange
import snr.sollero.ui2.transaksi.ReturBeliPotongPpnNonPkpChange
import snr.sollero.ui2.transaksi.ReturBeliPpnIkutDireturChange
import snr.sollero.ui2.transaksi.ReturBeliSatuanChange

/**
 * Retur Beli: barang kembali ke supplier dari nota pembeliannya, lewat [ReturBeliViewModel]: supplier
 * dan nota asal dipilih, barang discan per kode (satuan, lokasi, batch), dibayar tunai, non-tunai, BG
 * atau potong nota (memotong hutang), lalu disimpan dan dicetak; riwayat per periode dengan hapus
 * dan pulihkan.
 */
@Composable
fun ReturBeliScreen(onBack: () -> Unit) {
    val switcher = LocalRepositorySwitcher.current
    // When rememberViewModelLayar yields null the screen returns before drawing anything, so
    // nothing below runs without a view model.
    val vm = rememberViewModelLayar(switcher) { ReturBeliViewModel(switcher, SessionManager.getInstance()) } ?: return
    // The view model replaces its state with a copy on each change, so s is one consistent
    // snapshot for this pass.
    val s = vm.state
    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = onBack) { Text("Kembali") }
                Text("Retur Beli", style = MaterialTheme.typography.titleLarge)
                Text(s.returHead.noTrx, color = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.weight(1f))
                // The label names the view the button switches to, not the one on screen.
                OutlinedButton(onClick = vm::toggleView) { Text(if (s.showList) "Retur Baru" else "Riwayat") }
            }
            // Switching views removes the other one from composition, so its remembered values,
            // such as the typed supplier code, start over when it comes back.
            if (s.showList) RiwayatReturBeli(vm) else EntriReturBeli(vm)
        }
        // The toast sits in the Box at the bottom, over the content; consumeToast clears the
        // message once it has been shown.
        PesanLayar(s.toastMessage, s.toastLevel, vm::consumeToast, Modifier.align(Alignment.BottomCenter))
    }
    // The authorization dialog gets the auth state and its callbacks, and DialogReturBeli shows
    // its own dialogs from state flags; both are composed on every pass outside the Box.
    DialogOtorisasi(s.authState, vm::onAuthUserSelected, vm::onAuthPasswordChange, vm::confirmAuth, vm::closeAuth)
    DialogReturBeli(vm)
}

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun EntriReturBeli(vm: ReturBeliViewModel) {
    val s = vm.state
    // The typed supplier code lives only in this composable. The vm receives a trimmed copy on
    // every keystroke, while the field keeps the raw text and also gates the Cari Faktur button.
    var kodeSupplier by remember { mutableStateOf("") }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(kodeSupplier, { kodeSupplier = it; vm.onSupplierChange(it.trim()) }, label = { Text("Kode Supplier") }, singleLine = true, modifier = Modifier.width(180.dp))
        // Disabled until the code has non-blank text.
        Button(onClick = vm::bukaPilihFaktur, enabled = kodeSupplier.isNotBlank()) { Text("Cari Faktur") }
        // Once an invoice is picked, its number, name, date, total and remaining amount are shown
        // beside the buttons.
        s.fakturPotong?.let { f ->
            Text("Nota ${f.noTrx}   ${f.nama.orEmpty()}   ${f.tanggal.orEmpty()}   Total ${formatCurrency(f.total)}   Sisa ${formatCurrency(f.sisa)}",
                Modifier.align(Alignment.CenterVertically))
        }
    }
    // Lines of the chosen source invoice become buttons, shown only when that list has entries.
    if (s.barisNotaAsal.isNotEmpty()) {
        Text("Barang di nota (klik untuk diretur):", style = MaterialTheme.typography.labelMedium)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Quantities are kept in base units and converted for display, with konversi 0 or
            // below taken as 1. For example, qty 24 with konversi 12 shows as 2 satuan2 at harga ×
            // 12.
            s.barisNotaAsal.forEach { b ->
                val konv = if (b.konversi > 0) b.konversi else 1.0
                // A click puts that line's item code into the code field and looks it up at once
                // with the same code.
                OutlinedButton(onClick = { vm.onKodeInputChange(b.kodeBarang); vm.checkBarang(b.kodeBarang) }) {
                    Text("${b.namaBarang ?: b.kodeBarang}: ${formatInputNumber(b.qty / konv)} ${b.satuan2.orEmpty()} @ ${formatCurrency(b.harga * konv)}")
                }
            }
        }
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Shows "kode - nama" for each location but hands only the kode to onLokasiChange.
        Pilihan("Lokasi", s.selectedLokasi, s.listLokasi.map { it.kode to "${it.kode} - ${it.nama}" }, vm::onLokasiChange)
        OutlinedTextField(s.inputKodeBrg, ReturBeliKodeInputChange(vm), label = { Text("Kode / Barcode") }, singleLine = true, modifier = Modifier.width(200.dp))
        // Cek calls checkBarang without an argument, while the invoice-line buttons pass their own
        // code.
        Button(onClick = { vm.checkBarang() }, modifier = Modifier.align(Alignment.CenterVertically)) { Text("Cek") }
        // Unit, quantity, price and the Tambah button appear only after a barang has been found.
        s.selectedBarang?.let { b ->
            val satuan = listOfNotNull(b.satuan) + s.listMultiPrice.map { it.satuan }
            // Unit options are the base unit followed by the multi-price units, with distinct
            // dropping repeats and a null base unit left out. The shown value is satuan2 when set,
            // otherwise the base unit.
            Pilihan("Satuan", s.satuan2 ?: b.satuan.orEmpty(), satuan.distinct().map { it to it }, ReturBeliSatuanChange(vm))
            AngkaField("Qty retur", s.inputQty, vm::onQtyChange)
            AngkaField("Harga", s.inputHarga, vm::onHargaChange)
            Button(onClick = vm::addItem, modifier = Modifier.align(Alignment.CenterVertically)) { Text("Tambah") }
            // Variant and unit labels are appended as " (…)" and " […]" only when they have
            // non-blank text.
            Text(b.nama.orEmpty() + s.selectedVarianLabel.takeIf { it.isNotBlank() }?.let { " ($it)" }.orEmpty() +
                s.selectedUnitLabel.takeIf { it.isNotBlank() }?.let { " [$it]" }.orEmpty(), Modifier.align(Alignment.CenterVertically))
        }
    }
    // The cart scrolls inside a box capped at 260 dp, so the totals and payment rows stay below
    // it.
    LazyColumn(Modifier.fillMaxWidth().heightIn(max = 260.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        itemsIndexed(s.cartItems) { i, it ->
            val konv = (it.konversi ?: 1.0).takeIf { k -> k > 0 } ?: 1.0
            // Uses the same conversion as the invoice lines, with a null konversi also treated as
            // 1; a missing qty or harga shows as 0.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("${i + 1}. ${it.namaBarang ?: it.kodeBarang}", Modifier.width(260.dp))
                Text("${formatInputNumber((it.qty ?: 0.0) / konv)} ${it.satuan2 ?: it.satuan.orEmpty()}", Modifier.width(110.dp))
                Text("@ ${formatCurrency((it.harga ?: 0.0) * konv)}", Modifier.width(110.dp))
                // subHarga is read from the cart line, not recomputed here from qty and harga.
                Text(formatCurrency(it.subHarga), Modifier.width(110.dp))
                Text(it.lokasi.orEmpty(), Modifier.width(50.dp))
                Text(listOfNotNull(it.noBatch, it.tglExpired).joinToString(" "), Modifier.width(140.dp))
                // Batch and Hapus address the line by its list index i, taken from the list on
                // this pass.
                TextButton(onClick = { vm.openBatchDialog(i) }) { Text("Batch") }
                TextButton(onClick = { vm.removeItem(i) }) { Text("Hapus") }
            }
        }
    }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(s.ppnIkutDiretur, ReturBeliPpnIkutDireturChange(vm)); Text("PPN ikut diretur") }
        // The non-PKP PPN option is offered only while pkpAktif is false.
        if (!s.pkpAktif) Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(s.potongPpnNonPkp, ReturBeliPotongPpnNonPkpChange(vm)); Text("Potong PPN supplier non-PKP") }
        // DPP, PPN and the total come ready-made from state; this row only formats them.
        Text("DPP ${formatCurrency(s.dpp)}   PPN ${formatCurrency(s.ppnAmount)}   Total Retur ${formatCurrency(s.totalBayar)}",
            Modifier.align(Alignment.CenterVertically), style = MaterialTheme.typography.titleSmall)
    }
    // A null method is drawn as tunai, but the state keeps null until a radio row is clicked.
    val metode = s.metodeBayar ?: "tunai"
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // The keys are the strings passed to the vm. onMetodeBayarChange stores the key, refreshes
        // the payment fields and reloads the invoice list for the supplier.
        for ((kunci, label) in listOf("tunai" to "Tunai", "non_tunai" to "Non Tunai", "bg" to "BG", "potong_nota" to "Potong Nota")) {
            // The whole row is selectable and the RadioButton has no handler of its own, so a
            // click anywhere on the row picks the method.
            Row(Modifier.selectable(metode == kunci) { vm.onMetodeBayarChange(kunci) }, verticalAlignment = Alignment.CenterVertically) {
                RadioButton(metode == kunci, null); Text(label)
            }
        }
        // The bank choice is shown for both non_tunai and bg; the BG number and due date fields
        // appear only for bg.
        if (metode == "non_tunai" || metode == "bg") Pilihan("Bank", s.bankBG.orEmpty(), vm.availableBanks.map { it to it }, ReturBeliBankBGChange(vm))
        if (metode == "bg") {
            OutlinedTextField(s.noBG.orEmpty(), ReturBeliNoBGChange(vm), label = { Text("No. BG") }, singleLine = true, modifier = Modifier.width(150.dp))
            OutlinedTextField(s.jatuhTempoBG.orEmpty(), ReturBeliJatuhTempoBGChange(vm), label = { Text("Jatuh Tempo") }, singleLine = true, modifier = Modifier.width(130.dp))
        }
        // Simpan is disabled while isLoading, which blocks a second save during the first.
        Button(onClick = vm::saveTransaction, enabled = !s.isLoading) { Text("Simpan") }
    }
}

/**
 * The ColumnScope receiver lets the list below take a weight inside the screen's Column.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun ColumnScope.RiwayatReturBeli(vm: ReturBeliViewModel) {
    val s = vm.state
    // LaunchedEffect(Unit) runs once each time the history view enters composition, so every
    // switch to Riwayat reloads the list.
    LaunchedEffect(Unit) { LoadHistoryAction(vm)(this) }
    FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        Pilihan("Periode", s.historyDateFilter, s.historyDateOptions.map { it to it }, DateFilterChangeRef(vm))
        // Custom dates are plain text fields labelled yyyy-MM-dd; nothing here parses or checks
        // them.
        if (s.historyDateFilter == "Custom") {
            OutlinedTextField(s.historyStartDate, vm::onStartDateChange, label = { Text("Dari (yyyy-MM-dd)") }, singleLine = true, modifier = Modifier.width(160.dp))
            OutlinedTextField(s.historyEndDate, vm::onEndDateChange, label = { Text("Sampai (yyyy-MM-dd)") }, singleLine = true, modifier = Modifier.width(160.dp))
        }
        OutlinedTextField(s.searchTerm, vm::onSearchTermChange, label = { Text("Cari") }, singleLine = true, modifier = Modifier.width(180.dp))
        // Searching always restarts at page 1.
        Button(onClick = { vm.onPageChange(1) }) { Text("Cari") }
        Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(s.tampilkanYangDihapus, vm::onTampilkanYangDihapusChange); Text("Tampilkan yang dihapus") }
    }
    // totalSum comes from state, and "(memuat…)" is appended while history is loading.
    Text("Total retur ${formatCurrency(s.totalSum)}" + if (s.isHistoryLoading) "   (memuat…)" else "", style = MaterialTheme.typography.titleSmall)
    val hasil = s.historyResult
    // weight(1f, fill = false) lets the list shrink to its content but never grow past the space
    // left, so the pager below stays visible.
    LazyColumn(Modifier.weight(1f, fill = false), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Rows are keyed by noTrx, so a page must not hold the same number twice; Compose rejects
        // duplicate keys.
        items(hasil?.items.orEmpty(), key = { it.noTrx }) { h ->
            Column {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalArrangement = Arrangement.Center) {
                    // Clicking the number toggles its details like the Detail button; deleted
                    // heads show in the error color.
                    Text(h.noTrx, Modifier.width(170.dp).clickable(onClick = ExpandHeadAction(vm::onHistoryExpand, h)), color = if (h.isDeleted) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
                    Text(h.tanggal.orEmpty(), Modifier.width(150.dp))
                    Text(h.namaSupplier ?: h.supplier.orEmpty(), Modifier.width(130.dp))
                    Text(h.noFakturPotong.orEmpty(), Modifier.width(130.dp))
                    Text(formatCurrency(h.nominal), Modifier.width(100.dp))
                    ReturBeliPills(h)(this)
                    // Only one head can be open at a time, since expandedNoTrx holds a single
                    // number.
                    TextButton(onClick = ExpandHeadAction2(vm::onHistoryExpand, h)) { Text(if (s.expandedNoTrx == h.noTrx) "Tutup" else "Detail") }
                    TextButton(onClick = PrintHeadAction(vm::cetakNota, h)) { Text("Cetak") }
                    // Deleted heads offer Pulihkan in place of Hapus.
                    if (h.isDeleted) TextButton(onClick = UndeleteHeadAction(vm::undeleteHistory, h)) { Text("Pulihkan") }
                    else TextButton(onClick = DeleteHeadAction(vm::deleteHistory, h)) { Text("Hapus") }
                }
                // Details come from expandedDetails by noTrx and show nothing until that entry is
                // filled. Quantities and prices use the same konversi display as the cart.
                if (s.expandedNoTrx == h.noTrx) s.expandedDetails[h.noTrx].orEmpty().forEach { d ->
                    val konv = (d.konversi ?: 1.0).takeIf { k -> k > 0 } ?: 1.0
                    Text("    ${d.namaBarang ?: d.kodeBarang}  ${formatInputNumber((d.qty ?: 0.0) / konv)} ${d.satuan2 ?: d.satuan.orEmpty()}  " +
                        "@ ${formatCurrency((d.harga ?: 0.0) * konv)} = ${formatCurrency(d.subHarga)}")
                }
            }
        }
    }
    // The pager appears only when total exceeds one page. For example, with total 120 and page
    // size 50, Berikutnya is enabled on pages 1 and 2 (50 and 100 are below 120) and disabled on
    // page 3 (150).
    if (hasil != null && hasil.total > s.historyPageSize) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        TextButton(onClick = { vm.onPageChange(s.currentPage - 1) }, enabled = s.currentPage > 1) { Text("Sebelumnya") }
        Text("Halaman ${s.currentPage}")
        TextButton(onClick = { vm.onPageChange(s.currentPage + 1) }, enabled = s.currentPage * s.historyPageSize < hasil.total) { Text("Berikutnya") }
    }
}

/** Dialog layar retur beli: pilih nota asal, unit, varian, batch dan cari barang. */
@Composable
private fun DialogReturBeli(vm: ReturBeliViewModel) {
    // Each dialog is shown from its own state flag; FindBarangModal is always composed and takes
    // its visibility as a parameter.
    val s = vm.state
    // The empty message follows memuatFaktur, so an empty list reads "Memuat nota…" until loading
    // ends and the no-invoice text after that.
    if (s.showPilihFaktur) Daftar("Pilih Nota Beli", vm::tutupPilihFaktur, s.listFakturBelumLunas,
        if (s.memuatFaktur) "Memuat nota…" else "Tidak ada nota untuk supplier ini.", { "${it.noTrx}   ${it.tanggal.orEmpty()}   ${it.nama.orEmpty()}   Sisa ${formatCurrency(it.sisa)}" },
        vm::onFakturPotongSelected)
    if (s.showUnitSelector) PilihUnitDialog(s.unitOptions, s.inputHarga, vm::dismissUnit, vm::selectUnit)
    if (s.showVarianSelector) PilihVarianDialog(s.varianOptions, vm::dismissVarian, vm::selectVarian)
    // A batch with no expiry date is passed on with an empty string.
    if (s.showBatchDialog) Daftar("Pilih Batch", vm::closeBatchDialog, s.batchDialogAvailable, "Barang ini tidak punya batch.",
        { "${it.noBatch}   exp ${it.tglExpired.orEmpty()}" }) { vm.onBatchDialogSelect(it.noBatch, it.tglExpired.orEmpty()) }
    // Cari barang (F5, kode kosong atau tak dikenal): pencari barang bersama, HPP sebagai harga, pilih banyak.
    FindBarangModal(
        visible = s.showFindBarangModal, onClose = vm::closeFindBarang, onSelect = vm::onBarangSelected,
        showHpp = true, multiSelect = true, onMultiSelect = vm::addMultipleBarangs,
    )
}

/**
 * Generic list dialog. Dismissing it or pressing Tutup calls tutup, while picking a row only calls
 * pilih, so closing after a pick is left to that callback.
 */
@Composable
private fun <T> Daftar(judul: String, tutup: () -> Unit, baris: List<T>, kosong: String, teks: (T) -> String, pilih: (T) -> Unit) {
    AlertDialog(
        onDismissRequest = tutup,
        confirmButton = { TextButton(onClick = tutup) { Text("Tutup") } },
        title = { Text(judul) },
        text = {
            if (baris.isEmpty()) Text(kosong)
            else LazyColumn(Modifier.heightIn(max = 360.dp)) {
                // Each row is clickable across the full width, with the padding inside the click
                // area.
                items(baris) { Text(teks(it), Modifier.fillMaxWidth().clickable { pilih(it) }.padding(6.dp)) }
            }
        },
    )
}

/**
 * Dropdown selector where opsi pairs a key with display text. The button shows the text for the
 * key equal to nilai, or nilai itself when no key matches, such as an empty location.
 */
@Composable
private fun Pilihan(label: String, nilai: String, opsi: List<Pair<String, String>>, pilih: (String) -> Unit) {
    var buka by remember { mutableStateOf(false) }
    Box {
        OutlinedButton(onClick = { buka = true }) { Text("$label: ${opsi.firstOrNull { it.first == nilai }?.second ?: nilai}") }
        DropdownMenu(buka, { buka = false }) {
            // The menu closes before pilih runs, and the callback gets the key, not the display
            // text.
            opsi.forEach { (kunci, teks) -> DropdownMenuItem(text = { Text(teks) }, onClick = { buka = false; pilih(kunci) }) }
        }
    }
}

/**
 * Number field that keeps the typed text locally and reports parsed values up: teks is what the
 * user sees, and nilai is what the vm holds.
 */
@Composable
private fun AngkaField(label: String, nilai: Double, ubah: (Double) -> Unit) {
    var teks by remember { mutableStateOf(formatInputNumber(nilai)) }
    // When nilai changes, the text is rewritten only if it no longer parses to that number. Typing
    // "2,50" for 2.5 is left alone, but if the vm sets 1.0, "2,5" is replaced by
    // formatInputNumber(1.0).
    LaunchedEffect(nilai) { if ((teks.replace(",", ".").toDoubleOrNull() ?: 0.0) != nilai) teks = formatInputNumber(nilai) }
    // A comma is read as the decimal point. Text that does not parse, such as an empty field,
    // updates the display but not the vm, which keeps the last valid number.
    OutlinedTextField(teks, { v -> teks = v; v.replace(",", ".").toDoubleOrNull()?.let(ubah) }, label = { Text(label) }, singleLine = true, modifier = Modifier.width(120.dp))
}
