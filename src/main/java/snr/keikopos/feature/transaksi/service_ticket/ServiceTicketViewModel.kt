/*
 * Backs a service-ticket screen with Compose state for the ticket list, the add/edit form, a
 * detail modal with line items, and a payment modal, and persists changes through the DAOs of
 * KeikoDatabase. Each action launches on one background scope. Every ticket or item write made
 * here directly sets syncStatus 0 and a fresh timestamp, calls
 * BackgroundSyncManager.triggerMasterSync, and then reloads or patches state. load() should run
 * first, because search matching on device fields and openAdd's preselected device both read
 * state.devices. Item edits go through the detail modal: openDetail sets selectedTicket, which
 * saveItem and deleteItem require before they recompute the ticket totals.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.ServiceTicketEntity
import snr.keikopos.db.entities.TicketItemEntity
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.AppErrorLog

/**
 * Plain class holding Compose snapshot state; a UI observes state, bayarTarget, bayarTotal and
 * bankOptions, and the methods below replace state with copies rather than mutating it.
 */
class ServiceTicketViewModel {
    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others, so a crashed save does
     * not stop later loads; work runs on Dispatchers.Default.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Re-read from DatabaseHelper on every access instead of being cached in a field.
     */
    val db: KeikoDatabase get() = DatabaseHelper.database

    var state by mutableStateOf(ServiceTicketUiState())
        set

    /**
     * A non-null value opens the payment modal for that ticket; tutupBayar clears it.
     */
    var bayarTarget by mutableStateOf<ServiceTicketEntity?>(null)
        private set
    /**
     * Sum of the ticket's non-deleted item subtotals, computed by bukaBayar.
     */
    var bayarTotal  by mutableStateOf(0.0)
        private set


    /**
     * Pairs of account code to account name, shown as bank choices in the payment modal.
     */
    var bankOptions by mutableStateOf<List<Pair<String,String>>>(emptyList())
        private set

    init {
        // Picks bank accounts in three steps: groups with categoryId 1, then headers in those
        // groups whose name contains "BANK" in any case, then accounts under those headers that
        // are not deleted. Each list is taken from the first emission of its flow.
        scope.launch {
            bankOptions = try {
                val coaRepo    = RepositoryHelper.coARepository
                val groupAset  = coaRepo.getAllGroups().first()
                    .filter { it.categoryId == 1 }.map { it.id }.toSet()
                val headerBank = coaRepo.getAllHeaders().first()
                    .filter { it.groupId in groupAset && it.nama.contains("BANK", ignoreCase = true) }
                    .map { it.id }.toSet()
                coaRepo.getAllAkun().first()
                    .filter { it.headerId in headerBank && it.isDeleted == 0 }
                    .map { it.kodeAkun to it.nama }
            } catch (e: Exception) {
                // On any failure the list stays empty, so the payment modal shows no bank choices.
                println("[ServiceTicket] muat bank: ${e.message}")
                emptyList()
            }
        }
    }

    fun load() {
        scope.launch {
            try {
                // Only a failure here reaches the outer catch; devices and mechanics each fall
                // back to an empty list on their own, so tickets still show if either of those
                // lookups fails.
                val tickets = db.serviceTicketDao().selectRiwayat()
                val devices = try { db.deviceCustomerDao().selectAll() } catch (_: Exception) { emptyList() }
                val mekanik = try { db.mekanikDao().selectAll() } catch (_: Exception) { emptyList() }
                state = state.copy(tickets = tickets, devices = devices, mekanikList = mekanik, isLoading = false)
            } catch (e: Exception) {
                println("[ServiceTicketVM] Error load: ${e.message}")
                // isLoading is cleared on both paths so the screen never stays in its loading
                // state.
                state = state.copy(isLoading = false)
            }
        }
    }

    fun clearToast() { state = state.copy(toast = null) }

    fun onSearch(q: String) {
        // The query is stored at once so the text field updates without waiting for the database
        // read.
        state = state.copy(searchQuery = q)
        scope.launch {
            try {
                // Search starts from the full history each time. The result replaces tickets, so a
                // later status filter or load() discards it.
                val all = db.serviceTicketDao().selectRiwayat()
                val filtered = if (q.isBlank()) all else all.filter { t ->
                    val dev = state.devices.find { it.id == t.deviceId }
                    // Case-insensitive substring match on ticket number, technician, brand, model
                    // or serial; a blank query restores the full list.
                    t.noTicket.contains(q, true) || (t.teknisi ?: "").contains(q, true) ||
                    (dev?.merek ?: "").contains(q, true) ||
                    (dev?.model ?: "").contains(q, true) ||
                    (dev?.serialNumber ?: "").contains(q, true)
                }
                state = state.copy(tickets = filtered)
            } catch (e: Exception) {
                println("[ServiceTicketVM] search err: ${e.message}")
                AppErrorLog.lapor("UI", "onSearch", "[ServiceTicketVM] search err: ${e.message}", e::class.simpleName)
            }
        }
    }

    fun onFilterStatus(status: String) {
        state = state.copy(filterStatus = status)
        scope.launch {
            try {
                val all = db.serviceTicketDao().selectRiwayat()
                // Exact, case-sensitive match on status; a blank status shows every ticket.
                val filtered = if (status.isBlank()) all else all.filter { it.status == status }
                state = state.copy(tickets = filtered)
            } catch (e: Exception) {
                println("[ServiceTicketVM] filter err: ${e.message}")
                AppErrorLog.lapor("UI", "onFilterStatus", "[ServiceTicketVM] filter err: ${e.message}", e::class.simpleName)
            }
        }
    }

    // Add / Edit form
    fun openAdd() {
        // Resets every form field and preselects the first loaded device, or an empty id if none
        // are loaded. An empty id makes saveTicket stop with its validation error.
        state = state.copy(showForm = true, editing = null,
            deviceId = state.devices.firstOrNull()?.id ?: "",
            teknisi = "", mekanikId = "", catatan = "",
            estimasiSelesai = "", estimasiBiaya = "",
            error = null)
    }

    /**
     * Copies the ticket into the string form fields; estimasiBiaya is rounded to a whole number,
     * so 150000.0 becomes "150000" and 1500.6 becomes "1501".
     */
    fun openEdit(ticket: ServiceTicketEntity) {
        state = state.copy(showForm = true, editing = ticket,
            deviceId = ticket.deviceId ?: "",
            estimasiBiaya = ticket.estimasiBiaya?.let { "%.0f".format(it) } ?: "",
            estimasiSelesai = ticket.estimasiSelesai ?: "",
            teknisi = ticket.teknisi ?: "",
            mekanikId = ticket.mekanikId ?: "",
            catatan = ticket.catatan ?: "",
            error = null)
    }

    fun closeForm() { state = state.copy(showForm = false, editing = null, error = null) }

    /**
     * Applies one form field by name and clears any error so the message disappears while the user
     * edits.
     */
    fun update(field: String, value: String) {
        state = when (field) {
            "deviceId"         -> state.copy(deviceId = value, error = null)
            "teknisi"          -> state.copy(teknisi = value, error = null)
            "mekanikId"        -> state.copy(mekanikId = value,
                                     teknisi = state.mekanikList.find { it.id == value }?.nama ?: state.teknisi,
                                     error = null)
            "catatan"          -> state.copy(catatan = value, error = null)
            "estimasiBiaya"    -> state.copy(estimasiBiaya = value, error = null)
            "estimasiSelesai"  -> state.copy(estimasiSelesai = value, error = null)
            else               -> state.copy(catatan = value, error = null)
        }
    }

    fun saveTicket() {
        // The only check done here; a blank device stops the save before any coroutine starts.
        if (state.deviceId.isBlank()) {
            state = state.copy(error = "Pilih device terlebih dahulu."); return
        }
        scope.launch {
            state = state.copy(isSaving = true)
            try {
                val existing = state.editing
                val now = System.currentTimeMillis()
                // An edit keeps its ticket number. A new ticket takes the highest number among
                // those matching exactly TK-digits, plus one: existing TK-0007 and TK-0012 give
                // TK-0013, none gives TK-0001. Numbers of five or more digits print without
                // truncation.
                val noTicket = if (existing != null) existing.noTicket
                    else {
                        val all = db.serviceTicketDao().selectAfter(0)
                        val nums = all.mapNotNull { Regex("^TK-(\\d+)$").matchEntire(it.noTicket)?.groupValues?.get(1)?.toIntOrNull() }
                        "TK-%04d".format((nums.maxOrNull() ?: 0) + 1)
                    }
                // One upsert writes both new and edited tickets. Status, totals, entry date,
                // finish date and serverId are carried over from the edited ticket; a new ticket
                // starts as DITERIMA with zero totals and the current time as its entry date.
                db.serviceTicketDao().upsert(ServiceTicketEntity(
                    id                = existing?.id ?: UUID.randomUUID().toString(),
                    noTicket          = noTicket,
                    deviceId          = state.deviceId,
                    status            = existing?.status ?: "DITERIMA",
                    estimasiBiaya     = state.estimasiBiaya.toDoubleOrNull(),
                    estimasiSelesai   = state.estimasiSelesai.takeIf { it.isNotBlank() },
                    totalPart         = existing?.totalPart ?: 0.0,
                    totalJasa         = existing?.totalJasa ?: 0.0,
                    totalBiaya        = existing?.totalBiaya ?: 0.0,
                    teknisi           = state.teknisi.takeIf { it.isNotBlank() },
                    catatan           = state.catatan.takeIf { it.isNotBlank() },
                    tglMasuk          = existing?.tglMasuk ?: SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()),
                    tglSelesai        = existing?.tglSelesai,
                    mekanikId         = state.mekanikId.takeIf { it.isNotBlank() },
                    timestamp         = now,
                    syncStatus        = 0,
                    isDeleted         = 0,
                    serverId          = existing?.serverId,
                    localUpdatedAt    = null
                ))
                BackgroundSyncManager.triggerMasterSync()
                state = state.copy(isSaving = false, showForm = false, editing = null, toast = "Tiket tersimpan")
                // load() re-reads the list so a new ticket appears; it launches its own coroutine.
                load()
            } catch (e: Exception) {
                println("[ServiceTicketVM] save err: ${e.message}")
                state = state.copy(isSaving = false, error = "Gagal simpan: ${e.message}")
            }
        }
    }

    fun updateStatus(ticket: ServiceTicketEntity, newStatus: String) {
        scope.launch {
            try {
                val now = System.currentTimeMillis()
                // Only status, finish date, sync flag and timestamp change; SELESAI stamps the
                // current time as the finish date, and every other status keeps the previous one.
                db.serviceTicketDao().upsert(ticket.copy(
                    status = newStatus,
                    tglSelesai = if (newStatus == "SELESAI") SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()) else ticket.tglSelesai,
                    syncStatus = 0, timestamp = now
                ))
                if (newStatus == "SELESAI") BackgroundSyncManager.triggerMasterSync()
                // Cancelling returns stock for each non-deleted KOMPONEN item that has kodeBarang,
                // recorded under transaction BATAL plus the ticket number.
                if (newStatus == "CANCEL") {
                    val stokRepo = StokKembaliServis
                    for (item in db.ticketItemDao().selectByTicket(ticket.noTicket)) {
                        if (item.isDeleted == 0 && item.tipeItem == "KOMPONEN" && item.kodeBarang != null) {
                            try {
                                stokRepo.tambahStok(
                                    kodeBarang = item.kodeBarang, namaBarang = item.namaItem ?: "-",
                                    varianId = item.varianId, varianNama = null, unitId = item.unitId?.toIntOrNull() ?: 1,
                                    unitNama = "PCS", qty = item.qty, hargaModal = item.harga,
                                    noTransaksi = "BATAL-${ticket.noTicket}",
                                    keterangan = "Stok kembali — ticket ${ticket.noTicket} dibatalkan",
                                    operatorId = null, shiftId = null)
                                // Qty is truncated to an Int for the variant count, so 2.7 adds 2
                                // there.
                                StokKembaliServis.incrementStokVarian(item.varianId, item.qty.toInt())
                            } catch (e: Exception) { println("[ServiceTicket] stok kembali ${item.kodeBarang}: ${e.message}") }
                        }
                    }
                }
                BackgroundSyncManager.triggerMasterSync()
                load()
            } catch (e: Exception) { println("[ServiceTicketVM] updateStatus err: ${e.message}") }
        }
    }

    // ── Invoice Modal ─────────────────────────────────────────
    fun bukaBayar(ticket: ServiceTicketEntity) {
        scope.launch {
            val total = try {
                // Any read failure gives a total of 0.0 rather than leaving the modal closed.
                db.ticketItemDao().selectByTicket(ticket.noTicket).filter { it.isDeleted == 0 }.sumOf { it.subTotal }
            } catch (_: Exception) { 0.0 }
            // The total is set before the target, so a UI that opens on bayarTarget already has
            // the amount.
            bayarTotal  = total
            bayarTarget = ticket
        }
    }
    fun tutupBayar() { bayarTarget = null }

    fun createInvoice(
        ticket: ServiceTicketEntity,
        userId: String?,
        pembayaran: ServiceInvoiceService.PembayaranService? = null
    ) {
        scope.launch {
            // isSaving covers only the service call; it is cleared before the result is checked.
            state = state.copy(isSaving = true)
            val result = ServiceInvoiceService.createInvoice(ticket.noTicket, null, userId = userId, pembayaran = pembayaran)
            state = state.copy(isSaving = false)
            if (result.success) {
                // The total is formatted with grouping separators from the default locale and no
                // decimals, for example 1250000.0 as 1,250,000.
                state = state.copy(toast = "Invoice ${result.noTrx} berhasil dibuat (Rp ${"%,.0f".format(result.total)})")
            } else {
                // A failure message is sent through toast, so it shows up in the same
                // toast.
                state = state.copy(toast = result.message)
            }
            // Reloads on both success and failure so the list reflects whatever the service
            // changed.
            load()
        }
    }

    fun deleteTicket(ticket: ServiceTicketEntity) {
        scope.launch {
            try {
                val now = System.currentTimeMillis()
                // Soft delete: the ticket and each of its items are flagged isDeleted = 1 and
                // marked unsynced, and no row is removed.
                db.serviceTicketDao().upsert(ticket.copy(isDeleted = 1, syncStatus = 0, timestamp = now))
                for (item in db.ticketItemDao().selectByTicket(ticket.noTicket)) {
                    db.ticketItemDao().upsert(item.copy(isDeleted = 1, syncStatus = 0, timestamp = System.currentTimeMillis()))
                }
                state = state.copy(toast = "Tiket dihapus")
                // The toast is set before the reload, so it shows even though load() runs later in
                // a separate coroutine.
                BackgroundSyncManager.triggerMasterSync(); load()
            } catch (e: Exception) {
                println("[ServiceTicketVM] delete err: ${e.message}")
                state = state.copy(toast = "Gagal hapus: ${e.message}")
            }
        }
    }

    fun restoreTicket(ticket: ServiceTicketEntity) {
        scope.launch {
            try {
                val now = System.currentTimeMillis()
                // Undoes deleteTicket by clearing the ticket flag and restoring its items through
                // the DAO in one call with the same timestamp.
                db.serviceTicketDao().upsert(ticket.copy(isDeleted = 0, syncStatus = 0, timestamp = now))
                // Pulihkan semua item yang dihapus bersamaan dengan ticket
                db.ticketItemDao().restoreByNoTicket(ticket.noTicket, now)
                state = state.copy(toast = "Tiket ${ticket.noTicket} dipulihkan")
                BackgroundSyncManager.triggerMasterSync(); load()
            } catch (e: Exception) {
                println("[ServiceTicketVM] restore err: ${e.message}")
                state = state.copy(toast = "Gagal memulihkan: ${e.message}")
            }
        }
    }

    // Detail modal
    fun openDetail(ticket: ServiceTicketEntity) {
        // Items are loaded before the modal opens, so showDetail never appears with an empty item
        // list from an earlier ticket.
        scope.launch {
            try {
                val items = db.ticketItemDao().selectByTicket(ticket.noTicket)
                state = state.copy(selectedTicket = ticket, selectedItems = items, showDetail = true)
            } catch (e: Exception) { println("[ServiceTicketVM] detail err: ${e.message}") }
        }
    }

    fun closeDetail() {
        // Clearing selectedTicket also disables saveItem and deleteItem until a detail is opened
        // again.
        state = state.copy(showDetail = false, selectedTicket = null, selectedItems = emptyList())
    }

    // Item CRUD
    fun openAddItem() {
        // A new item defaults to type KOMPONEN with qty "1".
        state = state.copy(showAddItem = true, editingItem = null,
            itemTipeItem = "KOMPONEN", itemName = "", itemQty = "1",
            itemHarga = "", itemMekanikId = "", error = null)
    }

    fun openEditItem(item: TicketItemEntity) {
        state = state.copy(showAddItem = true, editingItem = item,
            itemTipeItem = item.tipeItem,
            itemName = item.namaItem ?: "",
            itemQty = if (item.qty > 0) "%.0f".format(item.qty) else "1",
            itemHarga = if (item.harga > 0) "%.0f".format(item.harga) else "",
            itemMekanikId = item.mekanikId ?: "",
            error = null)
    }

    fun closeAddItem() {
        state = state.copy(showAddItem = false, editingItem = null, error = null)
    }

    fun updateItem(field: String, value: String) {
        state = when (field) {
            "tipeItem"      -> state.copy(itemTipeItem = value, itemMekanikId = "", error = null)
            "namaItem"      -> state.copy(itemName = value, error = null)
            "qty"           -> state.copy(itemQty = value, error = null)
            "harga"         -> state.copy(itemHarga = value, error = null)
            "itemMekanikId" -> state.copy(itemMekanikId = value, error = null)
            else            -> state.copy(itemHarga = value, error = null)
        }
    }

    fun saveItem() {
        // Item saves need an open detail modal; without a selected ticket the call does nothing.
        val ticket = state.selectedTicket ?: return
        if (state.itemName.isBlank()) {
            state = state.copy(error = "Nama item wajib diisi."); return
        }
        // Unparseable qty falls back to 1.0 and price to 0.0; qty "2" with price "15000" gives a
        // subtotal of 30000.
        val qty   = state.itemQty.toDoubleOrNull() ?: 1.0
        val harga = state.itemHarga.toDoubleOrNull() ?: 0.0
        val sub   = qty * harga
        scope.launch {
            try {
                val existing = state.editingItem
                val now = System.currentTimeMillis()
                // A new item goes after the items currently shown, so with three shown its urutan
                // is 4. An edit keeps its id, order, barcode, variant, unit and batch fields.
                db.ticketItemDao().upsert(TicketItemEntity(
                    id             = existing?.id ?: UUID.randomUUID().toString(),
                    noTicket       = ticket.noTicket,
                    urutan         = existing?.urutan ?: (state.selectedItems.size + 1),
                    tipeItem       = state.itemTipeItem,
                    kodeBarang     = existing?.kodeBarang,
                    varianId       = existing?.varianId,
                    unitId         = existing?.unitId,
                    noBatch        = existing?.noBatch,
                    namaItem       = state.itemName.takeIf { it.isNotBlank() },
                    qty            = qty,
                    harga          = harga,
                    subTotal       = sub,
                    mekanikId      = state.itemMekanikId.takeIf { it.isNotBlank() },
                    timestamp      = now,
                    syncStatus     = 0,
                    isDeleted      = 0,
                    serverId       = existing?.serverId,
                    localUpdatedAt = null
                ))
                // Recalc totals on ticket
                val items = db.ticketItemDao().selectByTicket(ticket.noTicket)
                // Totals are recomputed from the database rather than adjusted, so only
                // non-deleted KOMPONEN and JASA rows count and any other type is left out of
                // totalBiaya.
                val totalPart = items.filter { it.tipeItem == "KOMPONEN" && it.isDeleted == 0 }.sumOf { it.subTotal }
                val totalJasa = items.filter { it.tipeItem == "JASA"      && it.isDeleted == 0 }.sumOf { it.subTotal }
                // Built from the ticket captured when saveItem was called, so changes made to it
                // elsewhere since then are not carried over.
                val updatedTicket = ticket.copy(totalPart = totalPart, totalJasa = totalJasa,
                    totalBiaya = totalPart + totalJasa, syncStatus = 0, timestamp = now)
                db.serviceTicketDao().upsert(updatedTicket)
                BackgroundSyncManager.triggerMasterSync()
                // The list and detail are patched in place instead of calling load(), keeping an
                // active search or filter result.
                state = state.copy(showAddItem = false, editingItem = null, selectedTicket = updatedTicket,
                    tickets = state.tickets.map { if (it.noTicket == updatedTicket.noTicket) updatedTicket else it },
                    selectedItems = items, toast = "Item tersimpan")
            } catch (e: Exception) {
                println("[ServiceTicketVM] saveItem err: ${e.message}")
                state = state.copy(error = "Gagal simpan item: ${e.message}")
            }
        }
    }

    fun deleteItem(item: TicketItemEntity) {
        val ticket = state.selectedTicket ?: return
        scope.launch {
            try {
                val now = System.currentTimeMillis()
                // The item is soft-deleted first, so the following read sees its flag and excludes
                // it from the recomputed totals.
                db.ticketItemDao().upsert(item.copy(isDeleted = 1, syncStatus = 0, timestamp = now))
                val items = db.ticketItemDao().selectByTicket(ticket.noTicket)
                val totalPart = items.filter { it.tipeItem == "KOMPONEN" && it.isDeleted == 0 }.sumOf { it.subTotal }
                val totalJasa = items.filter { it.tipeItem == "JASA"      && it.isDeleted == 0 }.sumOf { it.subTotal }
                val updatedTicket = ticket.copy(totalPart = totalPart, totalJasa = totalJasa,
                    totalBiaya = totalPart + totalJasa, syncStatus = 0, timestamp = System.currentTimeMillis())
                db.serviceTicketDao().upsert(updatedTicket)
                BackgroundSyncManager.triggerMasterSync()
                state = state.copy(selectedTicket = updatedTicket,
                    tickets = state.tickets.map { if (it.noTicket == updatedTicket.noTicket) updatedTicket else it },
                    selectedItems = items.filter { it.isDeleted == 0 }, toast = "Item dihapus")
            } catch (e: Exception) {
                println("[ServiceTicketVM] deleteItem err: ${e.message}")
                state = state.copy(toast = "Gagal hapus item: ${e.message}")
            }
        }
    }
}
