/*
 * Runs a two-mode diagnostic screen from one view model. With no ticket selected it shows a
 * searchable ticket list; once a ticket is selected it shows that ticket's checklist, with add,
 * preset, edit and delete actions. The screen reads everything from vm.state and sends every
 * action back through a vm method. The only local state is the item waiting for delete
 * confirmation. Tickets load once for each view model instance, and the instance's coroutine scope
 * is cancelled when the screen is disposed.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.cancel
import snr.keikopos.db.entities.DiagnostikChecklistEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonTopAppBar
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput

/** Komponen yang biasa diperiksa; satu klik membuka form dengan nama komponen terisi. */
private val PRESET_KOMPONEN = listOf("Layar", "Baterai", "Charger / port", "Speaker", "Kamera", "Mesin", "Rem", "Kelistrikan")

/** Checklist pemeriksaan per tiket servis: pilih tiket, catat hasil tiap komponen. */
@Composable
fun DiagnostikScreen(onBack: () -> Unit) {
    // remember keeps one view model while the screen stays composed. Leaving and coming back
    // builds a fresh one, which is why the effects below are keyed on it.
    val vm = remember { DiagnostikViewModel() }
    // Cancelling the view model's scope when the screen leaves composition stops any coroutine it
    // is still running.
    DisposableEffect(vm) { onDispose { vm.scope.cancel() } }
    LaunchedEffect(vm) { vm.loadTickets() }
    val s = vm.state
    // Null means no delete dialog. Setting an item opens the confirmation at the bottom, and both
    // of its buttons reset it to null.
    val hapus = remember { mutableStateOf<DiagnostikChecklistEntity?>(null) }

    Box(Modifier.fillMaxSize()) {
        Column(Modifier.fillMaxSize().padding(12.dp)) {
            val tiket = s.selectedTicket
            // The selected ticket alone decides which mode is shown, so deselecting it returns
            // straight to the ticket list.
            if (tiket == null) {
                CommonTopAppBar(title = "Diagnostik", onBack = onBack)
                CustomInput(value = s.searchQuery, onValueChange = vm::onSearch, label = "Cari tiket / device", modifier = Modifier.fillMaxWidth())
                LazyColumn(Modifier.fillMaxSize().padding(top = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    val tiketList = s.tickets
                    // Rows are keyed by ticket id, and Compose rejects duplicate keys, so ids must
                    // be unique among the loaded tickets.
                    items(tiketList.size, key = { tiketList[it].id }) { i ->
                        with(TicketItemContent(tiketList, s, vm)) { invoke(i) }
                    }
                }
            } else {
                // In checklist mode, back deselects the ticket instead of calling onBack. The user
                // therefore leaves the screen only from the ticket list.
                CommonTopAppBar(title = "Diagnostik ${tiket.noTicket}", subtitle = labelDevice(s.selectedDevice), onBack = { vm.deselectTicket() }) {
                    CustomButton(text = "Tambah", onClick = { vm.openAdd() }, fillMaxWidth = false)
                    // Clearing all items runs at once, with no confirmation dialog. The button is
                    // hidden when the checklist is empty.
                    if (s.items.isNotEmpty()) TextButton(onClick = { vm.deleteAllItems() }) { Text("Hapus semua") }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    PRESET_KOMPONEN.forEach { k -> TextButton(onClick = { vm.openAddPreset(k) }) { Text("+ $k") } }
                }
                LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    val periksa = s.items
                    items(periksa.size, key = { periksa[it].id }) { i ->
                        with(ChecklistItemContent(periksa, vm, hapus)) { invoke(i) }
                    }
                }
            }
        }
        // The toast comes after the Column inside the Box, so it draws over the content.
        // clearToast is its dismiss callback.
        ToastServis(s.toast) { vm.clearToast() }
    }

    // A null s.editing means the form adds a new check; otherwise it edits that entry.
    if (s.showForm) {
        CustomDialog(title = if (s.editing == null) "Tambah Pemeriksaan" else "Edit Pemeriksaan", confirmText = "Simpan",
            onConfirm = { vm.saveItem() }, onDismiss = { vm.closeForm() }) {
            // The string keys "komponen", "hasil" and "catatan" tell updateField which form field
            // changed.
            CustomInput(value = s.formKomponen, onValueChange = { vm.updateField("komponen", it) }, label = "Komponen")
            CustomExposedDropdown(value = s.formHasil, label = "Hasil", options = listOf("NORMAL", "RUSAK", "PERLU GANTI", "TIDAK DICEK"),
                onValueChange = { vm.updateField("hasil", it) })
            CustomInput(value = s.formCatatan, onValueChange = { vm.updateField("catatan", it) }, label = "Catatan")
            s.error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
    // Confirming calls deleteItem first and then clears the pending item, which closes the dialog.
    hapus.value?.let { item ->
        CustomDialog(title = "Hapus", message = "Hapus ${item.komponen}?", confirmText = "Hapus",
            onConfirm = { vm.deleteItem(item); hapus.value = null }, onDismiss = { hapus.value = null })
    }
}
