/*
 * Holds the warranty master screen's state and does its database work on a background coroutine
 * scope. load reads every warranty row and the active, non-deleted items. It marks active
 * warranties whose end date has passed as KADALUARSA, writes them back, requests a master sync,
 * then publishes the filtered list. Search and status changes re-read the table and pass it
 * through applyFilters, which matches item names against the list that load stored. The form
 * functions edit draft fields in the state, while save, klaim and delete upsert a row flagged
 * unsynced, trigger sync and call load again.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.plus
import kotlinx.datetime.toLocalDateTime

import kotlin.time.Clock

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.WarrantyEntity
import snr.keikopos.models.toModel
import snr.keikopos.services.BackgroundSyncManager

class WarrantyViewModel {

    /**
     * SupervisorJob keeps one failed launch from cancelling the others, and Dispatchers.Default
     * runs the DAO calls off the main thread.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The getter reads DatabaseHelper.database on every access instead of caching it.
     */
    private val db: KeikoDatabase get() = DatabaseHelper.database

    /**
     * Compose snapshot state: each assignment replaces the whole immutable state, and only this
     * class can assign it.
     */
    var state by mutableStateOf(WarrantyUiState())
        private set

    fun load() {
        scope.launch {
            try {
                var list = db.warrantyDao().selectAll()
                // If the item query fails, warranties still load with an empty item list, so name
                // matching in applyFilters finds nothing.
                val barangs = try {
                    db.barangDao().selectAllVBarang()
                        .filter { it.isDeleted == 0 && it.status == 1 }.map { it.toModel() }
                } catch (e: Exception) {
                    emptyList()
                }

                // Auto-mark KADALUARSA bila AKTIF tapi tanggal selesai sudah lewat
                val today = Clock.System.now()
                    .toLocalDateTime(TimeZone.currentSystemDefault()).date
                var changed = false
                val updated = list.map { w ->
                    if (w.status == "AKTIF" && !w.tglSelesai.isNullOrBlank()) {
                        // An end date that is not ISO yyyy-MM-dd parses to null and leaves the row
                        // unchanged.
                        val selesai = try { LocalDate.parse(w.tglSelesai!!) } catch (e: Exception) { null }
                        // The comparison is strict, so a warranty ending today stays AKTIF until a
                        // load on a later day.
                        if (selesai != null && selesai < today) {
                            changed = true
                            w.copy(status = "KADALUARSA", updatedAt = System.currentTimeMillis(), isSynced = 0)
                        } else w
                    } else w
                }
                if (changed) {
                    // Every row in the list is upserted, not only the ones that changed, and the
                    // table is then re-read.
                    updated.forEach { db.warrantyDao().upsert(it) }
                    BackgroundSyncManager.triggerMasterSync()
                    list = db.warrantyDao().selectAll()
                }

                // barangs is stored before filtering because applyFilters looks up item names in
                // state.barangs.
                state = state.copy(barangs = barangs, isLoading = false)
                state = state.copy(warranties = applyFilters(list))
            } catch (e: Exception) {
                println("[WarrantyVM] Error load: ${e.message}")
                state = state.copy(isLoading = false, toast = "Gagal memuat: ${e.message}")
            }
        }
    }

    fun clearToast() { state = state.copy(toast = null) }

    // ───────── Search & filter ─────────

    private fun applyFilters(all: List<WarrantyEntity>): List<WarrantyEntity> {
        val q = state.searchQuery
        val status = state.filterStatus
        // A blank status keeps every status. Otherwise the query must appear, ignoring case, in
        // the item code, the item name or serviceNoTrx. For example, "abc" matches the code
        // "ABC-1".
        return all.filter { w ->
            val nama = state.barangs.find { it.kode == w.kodeBarang }?.nama.orEmpty()
            (status.isBlank() || w.status == status) &&
            (q.isBlank() || w.kodeBarang.orEmpty().contains(q, true) ||
                nama.contains(q, true) || w.serviceNoTrx.orEmpty().contains(q, true))
        }
    }

    fun onSearch(q: String) {
        // The query is stored before the launch so that applyFilters, running in the coroutine,
        // reads the new text.
        state = state.copy(searchQuery = q)
        scope.launch {
            try {
                val all = db.warrantyDao().selectAll()
                // Filters from a fresh DAO read, applying both the current search text and the
                // current status filter.
                state = state.copy(warranties = applyFilters(all))
            } catch (e: Exception) { println("[WarrantyVM] search err: ${e.message}") }
        }
    }

    fun onFilterStatus(status: String) {
        // As with search, the status is stored first and the list is then rebuilt from a fresh
        // read.
        state = state.copy(filterStatus = status)
        scope.launch {
            try {
                val all = db.warrantyDao().selectAll()
                state = state.copy(warranties = applyFilters(all))
            } catch (e: Exception) { println("[WarrantyVM] filter err: ${e.message}") }
        }
    }

    // ───────── Form ─────────

    private fun todayString(): String =
        Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date.toString()

    /**
     * Returns the start plus the duration in days, so "30" adds 30 days. A start that cannot be
     * parsed, or a duration of "0", "-5" or "abc", gives "".
     */
    private fun computeTglSelesai(tglMulai: String, lama: String): String {
        val mulai = try { LocalDate.parse(tglMulai) } catch (e: Exception) { return "" }
        val hari = lama.toIntOrNull() ?: 0
        return if (hari > 0) mulai.plus(hari, DateTimeUnit.DAY).toString() else ""
    }

    /**
     * A new form defaults to the first loaded item, 30 days from today and status AKTIF.
     */
    fun openAdd() {
        val today = todayString()
        state = state.copy(
            showForm = true, editing = null,
            kodeBarang = state.barangs.firstOrNull()?.kode.orEmpty(),
            lamaGaransi = "30", tglMulai = today,
            tglSelesai = computeTglSelesai(today, "30"), status = "AKTIF", error = null
        )
    }

    /**
     * editing keeps the original row so that save can reuse its id, serviceNoTrx, catatan and
     * serverId.
     */
    fun openEdit(w: WarrantyEntity) {
        state = state.copy(
            showForm = true, editing = w,
            kodeBarang = w.kodeBarang.orEmpty(),
            lamaGaransi = w.lamaGaransi.toString(),
            tglMulai = w.tglMulai.orEmpty(),
            tglSelesai = w.tglSelesai.orEmpty(),
            status = w.status, error = null
        )
    }

    fun closeForm() { state = state.copy(showForm = false, editing = null, error = null) }

    /**
     * Any field name not listed falls through to the else branch and is written to status.
     */
    fun update(field: String, value: String) {
        when (field) {
            "kodeBarang" -> state = state.copy(kodeBarang = value, error = null)
            "tglMulai" -> {
                val s = state.copy(tglMulai = value, error = null)
                // Changing the start recomputes the end from the current duration, replacing any
                // end date typed by hand.
                state = s.copy(tglSelesai = computeTglSelesai(value, s.lamaGaransi))
            }
            "tglSelesai" -> state = state.copy(tglSelesai = value, error = null)   // override manual
            "lamaGaransi" -> {
                val s = state.copy(lamaGaransi = value, error = null)
                // The end date is recomputed only when a start date exists, so a blank start keeps
                // the previous end date.
                state = if (s.tglMulai.isNotBlank())
                    s.copy(tglSelesai = computeTglSelesai(s.tglMulai, value)) else s
            }
            else -> state = state.copy(status = value, error = null)
        }
    }

    fun save() {
        val s = state
        // The isSaving flag stops a second save while the first coroutine is still running.
        if (s.isSaving) return
        // Checks run in order, and the first failure sets error and returns without launching.
        if (s.kodeBarang.isBlank()) { state = state.copy(error = "Pilih barang terlebih dahulu."); return }
        if (state.tglMulai.isBlank()) { state = state.copy(error = "Tanggal mulai wajib diisi."); return }
        val lama = state.lamaGaransi.toIntOrNull()
        if (lama == null || lama <= 0) { state = state.copy(error = "Lama garansi harus angka hari > 0."); return }

        state = state.copy(isSaving = true)
        scope.launch {
            try {
                val old = state.editing
                val now = System.currentTimeMillis()
                // The id is a new random UUID for an add. A blank end date is recomputed, a blank
                // status becomes AKTIF, and isDeleted is reset to 0 even when editing.
                val entity = WarrantyEntity(
                    id = old?.id ?: UUID.randomUUID().toString(),
                    kodeBarang = state.kodeBarang,
                    serviceNoTrx = old?.serviceNoTrx,
                    lamaGaransi = lama,
                    tglMulai = state.tglMulai,
                    tglSelesai = state.tglSelesai.ifBlank { computeTglSelesai(state.tglMulai, state.lamaGaransi) },
                    status = state.status.ifBlank { "AKTIF" },
                    catatan = old?.catatan,
                    updatedAt = now, isDeleted = 0, isSynced = 0,
                    serverId = old?.serverId, createdByRef = null
                )
                db.warrantyDao().upsert(entity)
                state = state.copy(showForm = false, editing = null, isSaving = false, toast = "Garansi tersimpan")
                BackgroundSyncManager.triggerMasterSync()
                // Reloading runs the expiry pass again and rebuilds the filtered list.
                load()
            } catch (e: Exception) {
                println("[WarrantyVM] save err: ${e.message}")
                state = state.copy(isSaving = false, error = "Gagal simpan: ${e.message}")
            }
        }
    }

    // Tandai garansi sebagai KLAIM
    fun klaim(w: WarrantyEntity) {
        // The passed row is copied with status KLAIM whatever its current status is.
        scope.launch {
            try {
                db.warrantyDao().upsert(
                    w.copy(status = "KLAIM", updatedAt = System.currentTimeMillis(), isSynced = 0)
                )
                state = state.copy(toast = "Garansi ${w.kodeBarang.orEmpty()} diklaim")
                BackgroundSyncManager.triggerMasterSync()
                load()
            } catch (e: Exception) {
                println("[WarrantyVM] klaim err: ${e.message}")
                state = state.copy(toast = "Gagal klaim: ${e.message}")
            }
        }
    }

    /**
     * Soft delete: the row is upserted with isDeleted = 1 and isSynced = 0 rather than removed.
     */
    fun delete(w: WarrantyEntity) {
        scope.launch {
            try {
                db.warrantyDao().upsert(
                    w.copy(updatedAt = System.currentTimeMillis(), isDeleted = 1, isSynced = 0)
                )
                state = state.copy(toast = "Garansi dihapus")
                BackgroundSyncManager.triggerMasterSync()
                load()
            } catch (e: Exception) {
                println("[WarrantyVM] delete err: ${e.message}")
                state = state.copy(toast = "Gagal hapus: ${e.message}")
            }
        }
    }
}
