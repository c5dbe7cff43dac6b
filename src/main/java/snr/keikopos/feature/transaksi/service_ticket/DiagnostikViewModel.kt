/*
 * Keeps the screen state for entering diagnostic checklist items against service tickets, with the
 * local database behind it. Tickets and devices load into one state object, and every change
 * replaces that object with a copy. Selecting a ticket loads its checklist items, and the form
 * fields feed saveItem. Saves and deletes write to the database, ask for a master sync and then
 * reload the ticket's items from storage. Deletes mark rows with isDeleted = 1 and do not remove
 * them.
 */
package snr.keikopos.feature.transaksi.service_ticket

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.DiagnostikChecklistEntity
import snr.keikopos.db.entities.ServiceTicketEntity
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.AppErrorLog
import java.util.UUID

class DiagnostikViewModel {
    /**
     * With SupervisorJob, a failing coroutine does not cancel the other coroutines launched here.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The getter reads DatabaseHelper.database again on every access and keeps no reference of its
     * own.
     */
    private val db: KeikoDatabase get() = DatabaseHelper.database

    /**
     * Only these methods can set the state. Writes happen on the caller's thread and inside
     * coroutines on Dispatchers.Default.
     */
    var state by mutableStateOf(DiagnostikUiState())
        private set

    fun loadTickets() {
        scope.launch {
            try {
                val tickets = db.serviceTicketDao().selectAll()
                // A failing device lookup still shows the tickets
                val devices = try {
                    db.deviceCustomerDao().selectAll()
                } catch (e: Exception) {
                    emptyList()
                }
                // isLoading is cleared on both paths, so the screen leaves its loading state even
                // when loading fails.
                state = state.copy(tickets = tickets, devices = devices, isLoading = false)
            } catch (e: Exception) {
                println("[DiagnostikVM] Error load tickets: ${e.message}")
                state = state.copy(isLoading = false)
            }
        }
    }

    fun clearToast() { state = state.copy(toast = null) }

    /**
     * The query is stored at once, and the filtered list arrives later from a coroutine; a result
     * is applied only if its query is still the current one.
     */
    fun onSearch(q: String) {
        state = state.copy(searchQuery = q)
        scope.launch {
            try {
                val all = db.serviceTicketDao().selectAll()
                val filtered = if (q.isBlank()) all
                else all.filter { t ->
                    val dev = state.devices.find { it.id == t.deviceId }
                    // Matching ignores case, so "sam" matches a device whose merek is "Samsung". A
                    // missing device or field becomes "", which never contains a non-blank query.
                    t.noTicket.contains(q, true) ||
                    (dev?.merek ?: "").contains(q, true) ||
                    (dev?.model ?: "").contains(q, true) ||
                    (dev?.serialNumber ?: "").contains(q, true)
                }
                // Typing "a" and then "ab" starts two searches. If the "a" result arrives last,
                // searchQuery is already "ab", so that result is dropped.
                if (state.searchQuery == q) state = state.copy(tickets = filtered)
            } catch (e: Exception) {
                println("[DiagnostikVM] search err: ${e.message}")
                AppErrorLog.lapor("UI", "onSearch", "[DiagnostikVM] search err: ${e.message}", e::class.simpleName)
            }
        }
    }

    fun selectTicket(ticket: ServiceTicketEntity) {
        // The device is null when it is not among the devices already loaded.
        val device = state.devices.find { it.id == ticket.deviceId }
        state = state.copy(selectedTicket = ticket, selectedDevice = device)
        // Items arrive later from a coroutine, so the list shows earlier contents until then.
        // deselectTicket empties that list.
        loadItems(ticket.noTicket)
    }

    fun deselectTicket() {
        state = state.copy(selectedTicket = null, selectedDevice = null, items = emptyList())
    }

    private fun loadItems(noTicket: String) {
        scope.launch {
            try {
                val items = db.diagnostikChecklistDao().selectByTicket(noTicket)
                state = state.copy(items = items)
            } catch (e: Exception) {
                println("[DiagnostikVM] loadItems err: ${e.message}")
                state = state.copy(items = emptyList())
            }
        }
    }

    /**
     * The form is reset for a new item, with "NORMAL" as the default hasil.
     */
    fun openAdd() {
        state = state.copy(
            showForm = true,
            editing = null,
            formKomponen = "",
            formHasil = "NORMAL",
            formCatatan = "",
            error = null
        )
    }

    /**
     * Works like openAdd, but the component name is filled in from the preset.
     */
    fun openAddPreset(komponen: String) {
        state = state.copy(
            showForm = true,
            editing = null,
            formKomponen = komponen,
            formHasil = "NORMAL",
            formCatatan = "",
            error = null
        )
    }

    /**
     * A null catatan is shown as empty text, and saveItem turns blank text back into null.
     */
    fun openEdit(item: DiagnostikChecklistEntity) {
        state = state.copy(
            showForm = true,
            editing = item,
            formKomponen = item.komponen,
            formHasil = item.hasil,
            formCatatan = item.catatan ?: "",
            error = null
        )
    }

    fun closeForm() {
        state = state.copy(showForm = false, editing = null, error = null)
    }

    /**
     * Any field name other than "komponen" or "hasil" writes the note. Every edit clears the form
     * error.
     */
    fun updateField(field: String, value: String) {
        state = when (field) {
            "komponen" -> state.copy(formKomponen = value, error = null)
            "hasil" -> state.copy(formHasil = value, error = null)
            else -> state.copy(formCatatan = value, error = null)
        }
    }

    fun saveItem() {
        // Without a selected ticket the method returns without showing an error.
        val ticket = state.selectedTicket ?: return
        if (state.formKomponen.isBlank()) {
            state = state.copy(error = "Nama komponen wajib diisi.")
            return
        }
        // isSaving is set before the launch and cleared on both the success and the failure path.
        state = state.copy(isSaving = true)
        scope.launch {
            try {
                // editing and the form fields are read when the coroutine runs, not when saveItem
                // is called.
                val editing = state.editing
                val item = DiagnostikChecklistEntity(
                    id = editing?.id ?: UUID.randomUUID().toString(),
                    noTicket = ticket.noTicket,
                    urutan = editing?.urutan ?: (state.items.size + 1),
                    komponen = state.formKomponen.trim(),
                    hasil = state.formHasil,
                    catatan = state.formCatatan.ifBlank { null },
                    updatedAt = System.currentTimeMillis(),
                    isDeleted = 0,
                    syncStatus = 0,
                    serverId = editing?.serverId,
                    null
                )
                db.diagnostikChecklistDao().upsert(item)
                BackgroundSyncManager.triggerMasterSync()
                state = state.copy(
                    showForm = false,
                    editing = null,
                    isSaving = false,
                    toast = "Item diagnostik tersimpan"
                )
                // The list is reloaded from the database so it shows the row that was just
                // written.
                loadItems(ticket.noTicket)
            } catch (e: Exception) {
                println("[DiagnostikVM] save err: ${e.message}")
                // The form stays open and shows the failure message.
                state = state.copy(isSaving = false, error = "Gagal simpan: ${e.message}")
            }
        }
    }

    fun deleteItem(item: DiagnostikChecklistEntity) {
        val ticket = state.selectedTicket ?: return
        scope.launch {
            try {
                // This is a soft delete: the row is rewritten with isDeleted = 1 and a new
                // updatedAt.
                db.diagnostikChecklistDao().upsert(
                    item.copy(isDeleted = 1, syncStatus = 0, updatedAt = System.currentTimeMillis())
                )
                BackgroundSyncManager.triggerMasterSync()
                state = state.copy(toast = "Item dihapus")
                loadItems(ticket.noTicket)
            } catch (e: Exception) {
                println("[DiagnostikVM] delete err: ${e.message}")
                state = state.copy(toast = "Gagal hapus: ${e.message}")
            }
        }
    }

    fun deleteAllItems() {
        val ticket = state.selectedTicket ?: return
        scope.launch {
            try {
                // Items are marked one upsert at a time. If one upsert throws, the items marked
                // before it stay marked and the failure toast is shown.
                db.diagnostikChecklistDao().selectByTicket(ticket.noTicket).forEach { item ->
                    db.diagnostikChecklistDao().upsert(
                        item.copy(isDeleted = 1, syncStatus = 0, updatedAt = System.currentTimeMillis())
                    )
                }
                // The sync is triggered once, after the whole loop has finished.
                BackgroundSyncManager.triggerMasterSync()
                state = state.copy(toast = "Semua item diagnostik dihapus")
                loadItems(ticket.noTicket)
            } catch (e: Exception) {
                println("[DiagnostikVM] deleteAll err: ${e.message}")
                state = state.copy(toast = "Gagal hapus: ${e.message}")
            }
        }
    }
}
