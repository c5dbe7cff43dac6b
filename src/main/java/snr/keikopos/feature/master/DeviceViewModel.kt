/*
 * Backs a screen for devices linked to customers. load fills state with devices and customers, and
 * openAdd, openEdit, update and closeForm edit one immutable DeviceUiState snapshot. save and
 * delete write to the database, trigger a master sync and then reload. Every change replaces state
 * with a copy, so Compose observers see each step. save reads every form field from state, so
 * openAdd or openEdit must run first.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.db.entities.DeviceCustomerEntity
import snr.keikopos.services.BackgroundSyncManager
import java.util.UUID

class DeviceViewModel {
    /**
     * SupervisorJob keeps one failing launch from cancelling the scope, so later loads and saves
     * still run.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    var state by mutableStateOf(DeviceUiState())
        internal set

    /**
     * This is a getter, so DatabaseHelper.database is read again on every access instead of being
     * captured once.
     */
    internal val db: KeikoDatabase get() = DatabaseHelper.database

    fun load() {
        scope.launch {
            try {
                val devices  = db.deviceCustomerDao().selectAll()
                // A failing customer query falls back to an empty list so devices still load; only
                // a failure of the device query reaches the outer catch.
                val customers = try { db.customerDao().selectAllList() } catch (_: Exception) { emptyList() }
                state = state.copy(devices = devices, customers = customers, isLoading = false)
            } catch (e: Exception) {
                println("[DeviceVM] Error load: ${e.message}")
                // isLoading is cleared on both paths, so a failed load does not leave the screen
                // in its loading state.
                state = state.copy(isLoading = false)
            }
        }
    }

    fun clearToast() { state = state.copy(toast = null) }

    fun onSearch(q: String) {
        // The query is stored before the search coroutine starts, so the input shows the new text
        // at once, however long the search takes.
        state = state.copy(searchQuery = q)
        scope.launch { searchDevices(q) }
    }

    fun openAdd(defaultTipe: String = "HP") {
        // New devices preselect the first customer. With no customers the code stays blank, and
        // save then rejects the form.
        state = state.copy(
            showForm = true, editing = null,
            customerKode = state.customers.firstOrNull()?.kode ?: "",
            tipeDevice = defaultTipe, merek = "", model = "", serialNumber = "",
            kondisiMasuk = "", keluhan = "", kelengkapan = "", catatan = "",
            noPolisi = "", noRangka = "", noMesin = "", kmTerakhir = "", error = null
        )
    }

    fun openEdit(device: DeviceCustomerEntity) {
        // Null optional fields become empty strings for the form. kmTerakhir is formatted with no
        // decimals, so 1234.6 shows as "1235".
        state = state.copy(
            showForm = true, editing = device,
            customerKode = device.customerKode, tipeDevice = device.tipeDevice ?: "HP",
            merek = device.merek ?: "", model = device.model ?: "", serialNumber = device.serialNumber ?: "",
            kondisiMasuk = device.kondisiMasuk ?: "", keluhan = device.keluhan ?: "",
            kelengkapan = device.kelengkapan ?: "", catatan = device.catatan ?: "",
            noPolisi = device.noPolisi ?: "", noRangka = device.noRangka ?: "", noMesin = device.noMesin ?: "",
            kmTerakhir = device.kmTerakhir?.let { "%.0f".format(it) } ?: "", error = null
        )
    }

    fun closeForm() { state = state.copy(showForm = false, editing = null, error = null) }

    fun update(field: String, value: String) {
        // Field names are matched as literal strings, and "catatan" and any unlisted name both
        // write catatan. Every edit clears error, so a validation message disappears once the user
        // types.
        state = when (field) {
            "customerKode"   -> state.copy(customerKode = value, error = null)
            "tipeDevice"     -> state.copy(tipeDevice = value, error = null)
            "merek"          -> state.copy(merek = value, error = null)
            "model"          -> state.copy(model = value, error = null)
            "serialNumber"   -> state.copy(serialNumber = value, error = null)
            "kondisiMasuk"   -> state.copy(kondisiMasuk = value, error = null)
            "keluhan"        -> state.copy(keluhan = value, error = null)
            "kelengkapan"    -> state.copy(kelengkapan = value, error = null)
            "noPolisi"       -> state.copy(noPolisi = value, error = null)
            "noRangka"       -> state.copy(noRangka = value, error = null)
            "noMesin"        -> state.copy(noMesin = value, error = null)
            "kmTerakhir"     -> state.copy(kmTerakhir = value, error = null)
            else -> state.copy(catatan = value, error = null)
        }
    }

    fun save() {
        // These checks run on the caller before any coroutine starts. isBlank also rejects a
        // serial made only of spaces.
        if (state.customerKode.isBlank()) { state = state.copy(error = "Pilih customer terlebih dahulu."); return }
        if (state.serialNumber.isBlank()) { state = state.copy(error = "Serial number wajib diisi."); return }
        scope.launch {
            state = state.copy(isSaving = true)
            try {
                val existing = state.editing
                // Normalisasi — trim sebelum cek duplikat
                val serialTrimmed = state.serialNumber.trim()

                val newDevice = DeviceCustomerEntity(
                    id            = existing?.id ?: UUID.randomUUID().toString(),
                    customerKode  = state.customerKode,
                    tipeDevice    = state.tipeDevice.ifBlank { null },
                    merek         = state.merek.ifBlank { null },
                    model         = state.model.ifBlank { null },
                    serialNumber  = serialTrimmed,
                    kondisiMasuk  = state.kondisiMasuk.ifBlank { null },
                    keluhan       = state.keluhan.ifBlank { null },
                    kelengkapan   = state.kelengkapan.ifBlank { null },
                    catatan       = state.catatan.ifBlank { null },
                    noPolisi      = state.noPolisi.ifBlank { null },
                    noRangka      = state.noRangka.ifBlank { null },
                    noMesin       = state.noMesin.ifBlank { null },
                    kmTerakhir    = state.kmTerakhir.toDoubleOrNull(),
                    rowVersion    = System.currentTimeMillis(),
                    isDeleted     = 0, isDirty = 0,
                )

                // Cek serial number duplikat sebelum simpan;
                // null berarti serial number sudah dipakai device lain
                val final = DatabaseHelper.database.siapkanUpsertBerkunci(
                    tabel            = "DeviceCustomer",
                    kolomKunciAktif  = listOf("serialNumber" to serialTrimmed),
                    masukan          = newDevice,
                    idDari           = { it.id },
                    tandai           = { e, tombstone ->
                        e.copy(
                            id         = tombstone.id,
                            isDeleted  = 0,
                            isDirty    = 0,
                            rowVersion = versiSetelahTombstone(e.rowVersion, tombstone),
                        )
                    },
                    true,
                )

                // final is the row that gets written. When tandai was applied, it carries the
                // tombstone's id, isDeleted 0 and a rowVersion from versiSetelahTombstone.
                if (final == null) {
                    state = state.copy(isSaving = false, error = "Serial number sudah dipakai device lain.")
                    // isSaving is reset here because this early return skips the success path.
                    return@launch
                }

                // The upsert writes the row returned by siapkanUpsertBerkunci, not newDevice
                // directly.
                db.deviceCustomerDao().upsert(final)
                state = state.copy(showForm = false, editing = null, isSaving = false, toast = "Device tersimpan")
                // Sync is triggered only after the write succeeds, and load then refreshes both
                // lists from the database.
                BackgroundSyncManager.triggerMasterSync()
                load()
            } catch (e: Exception) {
                println("[DeviceVM] save err: ${e.message}")
                // The form stays open with the exception message in error, so the user can correct
                // the fields and save again.
                state = state.copy(isSaving = false, error = "Gagal simpan: ${e.message}")
            }
        }
    }

    fun delete(device: DeviceCustomerEntity) {
        scope.launch {
            try {
                // Soft delete: tandai isDeleted = 1
                db.deviceCustomerDao().upsert(
                    device.copy(isDeleted = 1, rowVersion = System.currentTimeMillis(), isDirty = 0)
                )
                state = state.copy(toast = "Device dihapus")
                BackgroundSyncManager.triggerMasterSync()
                load()
            } catch (e: Exception) {
                println("[DeviceVM] delete err: ${e.message}")
                // Delete failures are reported through toast, not error.
                state = state.copy(toast = "Gagal hapus: ${e.message}")
            }
        }
    }
}
