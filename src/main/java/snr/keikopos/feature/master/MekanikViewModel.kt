/*
 * Holds the screen state for the mechanic master list and its add/edit form, backed by the Room
 * DAO for the Mekanik table. Every read or write runs in a coroutine on `scope` and publishes its
 * result by copying the immutable `state` object. `save` and `delete` write the row, then call
 * `triggerMasterSync`, then reload the list with `load`. `startDbWatchers` reloads the list
 * whenever the table changes, and `stopDbWatchers` stops that.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.MekanikEntity
import snr.keikopos.services.BackgroundSyncManager
import java.util.UUID

// ─────────────────────────────────────────────────────────────────────────────
// ViewModel
// ─────────────────────────────────────────────────────────────────────────────

class MekanikViewModel {
    /**
     * SupervisorJob keeps one failed load, save or delete from cancelling the other coroutines
     * launched here.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * The getter re-reads `DatabaseHelper.database` on every access instead of caching it.
     */
    private val db: KeikoDatabase get() = DatabaseHelper.database

    var state by mutableStateOf(MekanikUiState())
        private set

    // ── LOAD ───────────────────────────────────────────────────────────────
    fun load() {
        scope.launch {
            try {
                val list = db.mekanikDao().selectAll()
                // `isLoading` becomes false on both the success and the error path, so a loading
                // indicator cannot stay on after a failure.
                state = state.copy(mekanik = list, isLoading = false)
            } catch (e: Exception) {
                println("[MekanikVM] Error load: ${e.message}")
                state = state.copy(isLoading = false)
            }
        }
    }

    private var watcher: Job? = null

    /** Muat ulang daftar tiap kali tabel Mekanik berubah (mis. ditulis sinkronisasi). */
    fun startDbWatchers() {
        // Cancelling the previous collector first stops repeated calls from stacking several
        // collectors that would each reload on every change.
        watcher?.cancel()
        // Each invalidation of the Mekanik table triggers a full `load`, including writes made
        // here by `save` and `delete`.
        watcher = scope.launch { db.invalidationTracker.createFlow("Mekanik").collect { load() } }
    }

    fun stopDbWatchers() {
        watcher?.cancel()
        watcher = null
    }

    fun clearToast() { state = state.copy(toast = null) }

    // ── SEARCH ─────────────────────────────────────────────────────────────
    fun onSearch(q: String) {
        state = state.copy(searchQuery = q)
        scope.launch {
            try {
                val all = db.mekanikDao().selectAll()
                // Filtering is done in memory over all rows. For example, q = "aktif" matches any
                // row whose nama, spesialisasi or status contains it, ignoring case.
                val list = if (q.isBlank()) all
                else all.filter {
                    it.nama.contains(q, ignoreCase = true) ||
                    (it.spesialisasi?.contains(q, ignoreCase = true) == true) ||
                    it.status.contains(q, ignoreCase = true)
                }
                state = state.copy(mekanik = list)
            } catch (e: Exception) {
                println("[MekanikVM] search err: ${e.message}")
            }
        }
    }

    // ── CRUD FORM & API ────────────────────────────────────────────────────
    fun openAdd() {
        // A new form starts with spesialisasi "UMUM" and status "AKTIF" and no `editing` row, so
        // `save` will generate a fresh id.
        state = state.copy(
            showForm = true, editing = null,
            nama = "", spesialisasi = "UMUM", tarifPerJam = "", status = "AKTIF",
            error = null
        )
    }

    fun openEdit(m: MekanikEntity) {
        state = state.copy(
            showForm = true, editing = m,
            nama = m.nama,
            spesialisasi = m.spesialisasi ?: "UMUM",
            tarifPerJam = if (m.tarifPerJam > 0) String.format("%.0f", m.tarifPerJam) else "",
            status = m.status,
            error = null
        )
    }

    fun closeForm() {
        state = state.copy(showForm = false, editing = null, error = null)
    }

    fun update(field: String, value: String) {
        state = when (field) {
            "nama"          -> state.copy(nama = value, error = null)
            "spesialisasi"  -> state.copy(spesialisasi = value, error = null)
            "tarifPerJam"   -> state.copy(tarifPerJam = value, error = null)
            else            -> state.copy(status = value, error = null)
        }
    }

    fun save() {
        // Validation runs before any coroutine starts, so a blank name never reaches the database
        // and `isSaving` stays untouched.
        if (state.nama.isBlank()) {
            state = state.copy(error = "Nama mekanik wajib diisi.")
            return
        }

        scope.launch {
            state = state.copy(isSaving = true)
            try {
                val editing = state.editing
                val now = System.currentTimeMillis()

                // When editing, id, userId and serverId are carried over so the upsert replaces
                // the same row. When adding, a random UUID is used as the id.
                val mekanikToSave = MekanikEntity(
                    id = editing?.id ?: UUID.randomUUID().toString(),
                    userId = editing?.userId,
                    nama = state.nama.trim(),
                    spesialisasi = state.spesialisasi.ifBlank { null },
                    tarifPerJam = state.tarifPerJam.toDoubleOrNull() ?: 0.0,
                    status = state.status.ifBlank { "AKTIF" },
                    updatedAt = now,
                    isDeleted = 0,
                    isDirty = 0,
                    serverId = editing?.serverId,
                    lastSyncError = null
                )

                db.mekanikDao().upsert(mekanikToSave)
                // The form is closed before the sync trigger and reload, so an exception thrown by
                // either still leaves the form closed. The catch block then sets its error
                // message.
                state = state.copy(showForm = false, editing = null, isSaving = false, toast = "Mekanik tersimpan")

                // Memicu Background Sync
                BackgroundSyncManager.triggerMasterSync()

                load()
            } catch (e: Exception) {
                println("[MekanikVM] save err: ${e.message}")
                state = state.copy(isSaving = false, error = "Gagal simpan: ${e.message}")
            }
        }
    }

    fun delete(m: MekanikEntity) {
        scope.launch {
            try {
                // Soft delete: tandai is_dirty = 0 dan is_deleted = 1
                db.mekanikDao().upsert(
                    m.copy(
                        isDeleted = 1,
                        isDirty = 0,
                        updatedAt = System.currentTimeMillis()
                    )
                )
                // A failed upsert skips the sync trigger and the reload, and shows the failure
                // message as a toast instead of a form error.
                state = state.copy(toast = "Mekanik dihapus")

                // Memicu Background Sync
                BackgroundSyncManager.triggerMasterSync()

                load()
            } catch (e: Exception) {
                println("[MekanikVM] delete err: ${e.message}")
                state = state.copy(toast = "Gagal hapus: ${e.message}")
            }
        }
    }
}
