/*
 * Lists service tickets and lets staff create, edit, delete, restore and advance them. It also
 * manages each ticket's part and labour lines and raises an invoice. ServiceTicketViewModel owns
 * the state: the screen reads vm.state, hands each action to a vm method or an action object such
 * as UpdateStatusAction, and opens dialogs from state flags. Locally it holds only the ticket
 * awaiting delete confirmation and the cash typed into the invoice dialog. The invoice dialog
 * follows bayarTarget and bayarTotal, and tutupBayar closes it.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.cancel
import snr.keikopos.LocalSessionManager
import snr.keikopos.db.entities.ServiceTicketEntity
import snr.keikopos.db.entities.TicketItemEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput

/**
 * Tiket servis: perangkat customer yang masuk, part/jasa yang dipakai, status DITERIMA → DIPROSES →
 * SELESAI → DIAMBIL (atau CANCEL), invoice ke Penjualan saat selesai.
 */
@Composable
fun ServiceTicketScreen(onBack: () -> Unit) {
    val vm = remember { ServiceTicketViewModel() }
    DisposableEffect(vm) { onDispose { vm.scope.cancel() } }
    LaunchedEffect(vm) { vm.load() }
    val s = vm.state
    // The user id is read during composition, so the invoice carries whichever session user is
    // current when the screen last recomposed.
    val userId = LocalSessionManager.current.userId
    // Holds the ticket awaiting delete confirmation; null hides that dialog.
    var hapus by remember { mutableStateOf<ServiceTicketEntity?>(null) }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(12.dp)) {
            CommonTopAppBar(title = "Tiket Servis", onBack = onBack) {
                CustomButton(text = "Tiket Baru", onClick = { vm.openAdd() }, fillMaxWidth = false)
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                CustomInput(value = s.searchQuery, onValueChange = vm::onSearch, label = "Cari tiket / device", modifier = Modifier.weight(1f))
                CustomExposedDropdown(
                    value = s.filterStatus.ifBlank { "Semua" }, label = "Status", options = listOf("Semua") + STATUS_TIKET,
                    onValueChange = { vm.onFilterStatus(if (it == "Semua") "" else it) }, modifier = Modifier.width(200.dp),
                )
            }
            // The empty message appears only after loading finishes, so it is not shown while
            // tickets are still arriving.
            if (!s.isLoading && s.tickets.isEmpty()) Text("Belum ada tiket.", Modifier.padding(16.dp))
            LazyColumn(Modifier.fillMaxSize().padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Rows are keyed by ticket id, which must be unique. A ticket whose device is not
                // among the loaded devices is labelled with labelDevice(null).
                items(s.tickets, key = { it.id }) { t ->
                    KartuTiket(
                        t, labelDevice(s.devices.find { it.id == t.deviceId }),
                        onDetail = { vm.openDetail(t) }, onEdit = { vm.openEdit(t) },
                        onStatus = UpdateStatusAction(vm, t), onBayar = BukaBayarAction(vm, t),
                        onHapus = { hapus = t }, onPulihkan = { vm.restoreTicket(t) },
                    )
                }
            }
        }
        ToastServis(s.toast) { vm.clearToast() }
    }

    // The three dialogs follow independent flags. The detail dialog also needs a selected ticket
    // and shows the vm's selectedItems for it.
    if (s.showForm) FormTiket(vm)
    if (s.showDetail) s.selectedTicket?.let { DetailTiket(vm, it, s.selectedItems) }
    if (s.showAddItem) FormItem(vm)
    // Confirming deletes the ticket and then clears the target; dismissing only clears it.
    hapus?.let { t ->
        CustomDialog(title = "Hapus Tiket", message = "Hapus tiket ${t.noTicket}?", confirmText = "Hapus",
            onConfirm = { vm.deleteTicket(t); hapus = null }, onDismiss = { hapus = null })
    }
    vm.bayarTarget?.let { t ->
        var tunai by remember(t.id) { mutableStateOf("%.0f".format(vm.bayarTotal)) }
        // Cash text that does not parse is sent as 0.0. tutupBayar runs as soon as createInvoice
        // returns, so the dialog closes either way.
        CustomDialog(
            title = "Invoice ${t.noTicket}", confirmText = "Buat Invoice",
            onConfirm = {
                vm.createInvoice(t, userId, ServiceInvoiceService.PembayaranService(tunai = tunai.toDoubleOrNull() ?: 0.0))
                vm.tutupBayar()
            },
            onDismiss = { vm.tutupBayar() },
        ) {
            // The total is shown grouped and rounded, while the input below it starts ungrouped.
            Text("Total: Rp " + "%,.0f".format(vm.bayarTotal), fontWeight = FontWeight.SemiBold)
            CustomInput(value = tunai, onValueChange = { tunai = it }, label = "Bayar tunai")
        }
    }
}

/**
 * Renders one ticket card. It keeps no state and reports every action through its callbacks, and
 * onStatus receives the target status name.
 */
@Composable
private fun KartuTiket(
    t: ServiceTicketEntity, devLabel: String, onDetail: () -> Unit, onEdit: () -> Unit,
    onStatus: (String) -> Unit, onBayar: () -> Unit, onHapus: () -> Unit, onPulihkan: () -> Unit,
) {
    CommonSurfaceCard(Modifier.fillMaxWidth(), contentPadding = 10.dp) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(t.noTicket, fontWeight = FontWeight.Bold)
                    // A deleted ticket's badge reads DIHAPUS but keeps the colour of its stored
                    // status.
                    BadgeBox(text = if (t.isDeleted == 1) "DIHAPUS" else t.status, color = statusColor(t.status))
                    Text("Rp " + "%,.0f".format(t.totalBiaya), color = MaterialTheme.colorScheme.primary)
                }
                Text(devLabel, style = MaterialTheme.typography.bodySmall)
                // listOfNotNull drops missing parts. A ticket with no technician and no invoice
                // shows only its entry date.
                val info = listOfNotNull(t.tglMasuk, t.teknisi?.let { "Teknisi: $it" }, t.noTrx?.let { "Invoice: $it" })
                Text(info.joinToString(" · "), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            // Deleted tickets offer only restore. Every other action is available only on live
            // tickets.
            if (t.isDeleted == 1) {
                TextButton(onClick = onPulihkan) { Text("Pulihkan") }
            } else {
                // Each status has at most one forward step. DIAMBIL, CANCEL and any unlisted
                // status get no advance button.
                val berikut = when (t.status) { "DITERIMA" -> "DIPROSES"; "DIPROSES" -> "SELESAI"; "SELESAI" -> "DIAMBIL"; else -> null }
                if (berikut != null) TextButton(onClick = { onStatus(berikut) }) { Text("→ $berikut") }
                // Cancelling is offered only while the ticket is received or in progress.
                if (t.status == "DITERIMA" || t.status == "DIPROSES") TextButton(onClick = { onStatus("CANCEL") }) { Text("Batal") }
                // Payment is offered after work is finished, and only while noTrx is blank. Once
                // an invoice number is stored, the card no longer offers billing.
                if ((t.status == "SELESAI" || t.status == "DIAMBIL") && t.noTrx.isNullOrBlank()) TextButton(onClick = onBayar) { Text("Bayar") }
                TextButton(onClick = onDetail) { Text("Item") }
                TextButton(onClick = onEdit) { Text("Edit") }
                TextButton(onClick = onHapus) { Text("Hapus") }
            }
        }
    }
}

/**
 * Add/edit dialog for a ticket; a null s.editing means a new ticket. Each field change goes
 * through vm.update with a string key naming the field.
 */
@Composable
private fun FormTiket(vm: ServiceTicketViewModel) {
    val s = vm.state
    // Devices sharing a label collapse to the last one in this map, as with any associate.
    val devLabels = s.devices.associate { labelDevice(it) to it.id }
    val mekLabels = s.mekanikList.associate { it.nama to it.id }
    CustomDialog(
        title = if (s.editing == null) "Tiket Baru" else "Edit ${s.editing.noTicket}",
        confirmText = if (s.isSaving) "Menyimpan..." else "Simpan",
        onConfirm = SaveTicketAction(vm), onDismiss = { vm.closeForm() },
    ) {
        // An unset or unknown deviceId shows an empty value. When no device exists, the
        // placeholder points to where devices are added.
        CustomExposedDropdown(
            value = devLabels.entries.firstOrNull { it.value == s.deviceId }?.key ?: "", label = "Device customer",
            options = devLabels.keys.toList(), onValueChange = { vm.update("deviceId", devLabels[it] ?: "") },
            placeholder = if (s.devices.isEmpty()) "Belum ada device — isi di Master Data > Device" else "",
        )
        // When no mechanics are loaded, the dropdown is hidden and this dialog cannot change
        // mekanikId. Names map to ids, so duplicate names collapse to one entry.
        if (s.mekanikList.isNotEmpty()) {
            CustomExposedDropdown(
                value = s.mekanikList.find { it.id == s.mekanikId }?.nama ?: "", label = "Mekanik",
                options = mekLabels.keys.toList(), onValueChange = { vm.update("mekanikId", mekLabels[it] ?: "") },
            )
        }
        CustomInput(value = s.teknisi, onValueChange = { vm.update("teknisi", it) }, label = "Teknisi")
        // The estimate and date stay as plain text here; the dialog does no conversion.
        CustomInput(value = s.estimasiBiaya, onValueChange = { vm.update("estimasiBiaya", it) }, label = "Estimasi biaya")
        CustomInput(value = s.estimasiSelesai, onValueChange = { vm.update("estimasiSelesai", it) }, label = "Estimasi selesai (yyyy-MM-dd)")
        CustomInput(value = s.catatan, onValueChange = { vm.update("catatan", it) }, label = "Keluhan / catatan")
        s.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}

/**
 * Shows only non-deleted lines. The part, labour and total figures come from the ticket's own
 * fields rather than being summed from these lines.
 */
@Composable
private fun DetailTiket(vm: ServiceTicketViewModel, t: ServiceTicketEntity, items: List<TicketItemEntity>) {
    CustomDialog(title = "Item ${t.noTicket}", confirmText = "Tutup", buttonCount = 1, onConfirm = { vm.closeDetail() }, onDismiss = { vm.closeDetail() }) {
        items.filter { it.isDeleted == 0 }.forEach { i ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // "%.0f" rounds qty half-up, so 1.5 shows as 2, while subTotal shows its own
                // stored value.
                Text("${i.tipeItem} · ${i.namaItem ?: "-"} · ${"%.0f".format(i.qty)} × ${"%,.0f".format(i.harga)} = ${"%,.0f".format(i.subTotal)}", Modifier.weight(1f))
                TextButton(onClick = { vm.openEditItem(i) }) { Text("Edit") }
                // Item deletes run immediately, without the confirmation used for tickets.
                TextButton(onClick = { vm.deleteItem(i) }) { Text("Hapus") }
            }
        }
        Text("Part: ${"%,.0f".format(t.totalPart)}  Jasa: ${"%,.0f".format(t.totalJasa)}  Total: ${"%,.0f".format(t.totalBiaya)}", fontWeight = FontWeight.SemiBold)
        CustomButton(text = "Tambah Part/Jasa", onClick = { vm.openAddItem() })
    }
}

/**
 * Add/edit dialog for one line; a null s.editingItem means adding. Fields go through updateItem
 * with the keys "tipeItem", "namaItem", "qty" and "harga".
 */
@Composable
private fun FormItem(vm: ServiceTicketViewModel) {
    val s = vm.state
    CustomDialog(
        title = if (s.editingItem == null) "Tambah Item" else "Edit Item", confirmText = "Simpan",
        onConfirm = { vm.saveItem() }, onDismiss = { vm.closeAddItem() },
    ) {
        // Only KOMPONEN and JASA can be chosen as the line type.
        CustomExposedDropdown(value = s.itemTipeItem, label = "Tipe", options = listOf("KOMPONEN", "JASA"), onValueChange = { vm.updateItem("tipeItem", it) })
        CustomInput(value = s.itemName, onValueChange = { vm.updateItem("namaItem", it) }, label = "Nama part / jasa")
        CustomInput(value = s.itemQty, onValueChange = { vm.updateItem("qty", it) }, label = "Qty")
        CustomInput(value = s.itemHarga, onValueChange = { vm.updateItem("harga", it) }, label = "Harga")
        s.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
