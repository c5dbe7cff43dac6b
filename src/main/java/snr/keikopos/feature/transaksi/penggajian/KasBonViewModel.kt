/*
 * Holds the Compose state for the employee cash advance (kas bon) screen and runs all repository
 * work on its own background coroutine scope. On creation it loads the bank account choices from
 * the chart of accounts. load() builds the advance list, spreading each employee's payroll
 * deductions over that employee's advances to get each advance's remaining balance. The form flow
 * is bukaForm, then ubah for each field, then save, which validates before writing. save and hapus
 * both trigger a master sync and then reload the list, and onDispose cancels the scope.
 */
package snr.keikopos.feature.transaksi.penggajian

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.time.LocalDate
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.KasBonKaryawanEntity
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.penggajian.HitungGaji
import snr.keikopos.shared.repository.PenggajianRepository

/** ViewModel layar Kas Bon Karyawan (scope + state Compose). */
class KasBonViewModel {
    /**
     * SupervisorJob keeps one failing launch from cancelling the others; each launch here also
     * catches its own exceptions.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * Declared as a getter, so every access reads whatever repository the helper currently holds.
     */
    private val repo: PenggajianRepository get() = RepositoryHelper.penggajianRepository

    var state by mutableStateOf(KasBonUiState())
        private set
    var availableBanks by mutableStateOf<List<String>>(emptyList())
        private set

    init {
        scope.launch {
            try {
                val coa = RepositoryHelper.coARepository
                // Bank choices come in three steps: group ids with categoryId 1, then headers in
                // those groups whose name contains "BANK" in any case, then non-deleted accounts
                // under those headers, shown as "kodeAkun - nama".
                val aktivaGroupIds = coa.getAllGroups().first()
                    .filter { it.categoryId == 1 }.map { it.id }.toSet()
                val bankHeaderIds = coa.getAllHeaders().first()
                    .filter { it.groupId in aktivaGroupIds && it.nama.contains("BANK", ignoreCase = true) }
                    .map { it.id }.toSet()
                availableBanks = coa.getAllAkun().first()
                    .filter { it.headerId in bankHeaderIds && it.isDeleted == 0 }
                    .map { "${it.kodeAkun} - ${it.nama}" }
            } catch (e: Exception) { println("[Penggajian] muat bank: ${e.message}"); availableBanks = emptyList() }
        }
    }

    fun load() {
        scope.launch {
            try {
                // Sums potongBon per employee over non-deleted payroll payments; a null employee
                // id is grouped under "", matching how advances are grouped below.
                val terpakaiMap = repo.gajiBayarList()
                    .filter { it.isDeleted == 0 }
                    .groupBy { it.karyawanId ?: "" }
                    .mapValues { (_, v) -> v.sumOf { it.potongBon ?: 0.0 } }
                var daftar = repo.kasBonList()
                    .filter { it.isDeleted == 0 }
                    .groupBy { it.karyawanId ?: "" }
                    .flatMap { (kid, list) ->
                        var terpakaiSisa = terpakaiMap[kid] ?: 0.0
                        // Advances are consumed in ascending text order of tanggal. Example: 150
                        // deducted against two advances of 100 gives potong 100 for the first and
                        // 50 for the second, and each potong is passed to HitungGaji.sisaKasBon.
                        list.sortedBy { it.tanggal ?: "" }
                            .map { b ->
                                val jml = b.jumlah ?: 0.0
                                // min caps the deduction at this advance's amount, so any excess
                                // carries over to the employee's next advance.
                                val potong = min(jml, terpakaiSisa)
                                terpakaiSisa -= potong
                                KasBonBaris(b, HitungGaji.sisaKasBon(jml, potong))
                            }
                    }
                // After allocation the list is re-sorted for display, newest tanggal first.
                daftar = daftar.sortedByDescending { it.entity.tanggal ?: "" }
                // The employee list keeps rows whose aktif is 1 or null.
                state = state.copy(
                    daftar = daftar,
                    karyawan = repo.karyawanList().filter { (it.aktif ?: 1) == 1 },
                    isLoading = false
                )
            } catch (e: Exception) {
                println("[KasBonVM] gagal memuat: ${e.message}")
                // isLoading is also cleared on failure, so the screen leaves its loading state
                // either way.
                state = state.copy(isLoading = false, error = "Gagal memuat data kas bon.")
            }
        }
    }

    fun onDispose() = scope.cancel()

    fun clearToast() { state = state.copy(toast = null) }

    /**
     * Resets the form, preselecting the first employee (or "" if there are none), method KAS, and
     * today's date as yyyy-MM-dd.
     */
    fun bukaForm() {
        state = state.copy(
            showForm = true,
            karyawanId = state.karyawan.firstOrNull()?.id ?: "",
            jumlah = "", metodeBayar = "KAS", bank = "",
            tanggal = LocalDate.now().toString(), keterangan = "", error = null
        )
    }

    fun tutupForm() { state = state.copy(showForm = false, error = null) }

    /**
     * Any unrecognised field name writes to keterangan, and every edit clears the shown error.
     */
    fun ubah(field: String, nilai: String) {
        state = when (field) {
            "karyawanId" -> state.copy(karyawanId = nilai, error = null)
            "jumlah" -> state.copy(jumlah = nilai, error = null)
            "metodeBayar" -> state.copy(metodeBayar = nilai, error = null)
            "bank" -> state.copy(bank = nilai, error = null)
            "tanggal" -> state.copy(tanggal = nilai, error = null)
            else -> state.copy(keterangan = nilai, error = null)
        }
    }

    fun validasi(): String? = when {
        state.karyawanId.isBlank() -> "Pilih karyawan terlebih dahulu."
        angka(state.jumlah) <= 0 -> "Jumlah kas bon harus lebih besar dari 0."
        // A bank is required only when the method is BANK.
        state.metodeBayar == "BANK" && state.bank.isBlank() -> "Pilih bank untuk kas bon transfer."
        else -> null
    }

    fun save() {
        // Blocks a second submit while a save is still running.
        if (state.isSaving) return
        validasi()?.let { state = state.copy(error = it); return }
        // isSaving is set before launching, so the guard above applies at once.
        state = state.copy(isSaving = true)
        scope.launch {
            try {
                // The name falls back to "" when the selected id is not in the employee list.
                val nama = state.karyawan.find { it.id == state.karyawanId }?.nama ?: ""
                // The millisecond timestamp is the suffix of both noTrx and noBukti.
                val stamp = System.currentTimeMillis()
                repo.simpanKasBon(KasBonKaryawanEntity(
                    noTrx = "KB-$stamp",
                    noBukti = "KB-${state.tanggal.trim()}-$stamp",
                    tanggal = state.tanggal.trim().ifBlank { null },
                    karyawanId = state.karyawanId,
                    namaKaryawan = nama,
                    jumlah = angka(state.jumlah),
                    metodeBayar = state.metodeBayar,
                    bank = state.bank.trim().ifBlank { null },
                    keterangan = state.keterangan.trim().ifBlank { null }
                ))
                state = state.copy(showForm = false, isSaving = false, toast = "Kas bon $nama tersimpan")
                // Reloads so the new advance and the recomputed balances appear.
                BackgroundSyncManager.triggerMasterSync(); load()
            } catch (e: Exception) {
                println("[KasBonVM] gagal simpan: ${e.message}")
                state = state.copy(isSaving = false, error = "Gagal simpan: ${e.message}")
            }
        }
    }

    fun hapus(b: KasBonKaryawanEntity) {
        scope.launch {
            try {
                // The delete is keyed by noTrx. A failure is reported through toast, not the
                // form's error field.
                repo.hapusKasBon(b.noTrx)
                state = state.copy(toast = "Kas bon ${b.namaKaryawan ?: ""} dihapus")
                BackgroundSyncManager.triggerMasterSync(); load()
            } catch (e: Exception) {
                println("[KasBonVM] gagal hapus: ${e.message}")
                state = state.copy(toast = "Gagal hapus: ${e.message}")
            }
        }
    }
}
