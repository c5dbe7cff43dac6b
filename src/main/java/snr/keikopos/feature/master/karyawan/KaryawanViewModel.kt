/*
 * Backs the employee master screen with a single Compose-observed state object. Records come from
 * the payroll repository into a cached list, which search filters and sorts locally. Add and edit
 * share one form, which save validates before writing. A successful save or delete triggers a
 * master sync and then reloads the list. Coroutines on the Default dispatcher replace both `state`
 * and the cached list.
 */
package snr.keikopos.feature.master.karyawan

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.KaryawanEntity
import snr.keikopos.services.BackgroundSyncManager

class KaryawanViewModel {
    /**
     * A getter, so each use reads the current repository from RepositoryHelper instead of keeping
     * the first one.
     */
    private val repo get() = RepositoryHelper.penggajianRepository

    /**
     * Every change replaces the whole state with a copy, so observers always see a complete,
     * consistent snapshot.
     */
    var state by mutableStateOf(KaryawanUiState())
        private set

    /**
     * SupervisorJob keeps one failed load, save or delete from cancelling the other coroutines on
     * this scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** Daftar terakhir dari repository; pencarian menyaring daftar ini. */
    private var semua: List<KaryawanEntity> = emptyList()

    /** Muat ulang daftar karyawan dari repository. */
    fun load() {
        scope.launch {
            try {
                val list = repo.karyawanList()
                semua = list
                // Re-applies the current search query, so a reload after save or delete keeps the
                // user's filter.
                state = state.copy(daftar = urutkan(list, state.searchQuery), isLoading = false)
            } catch (e: Exception) {
                println("[KaryawanVM] gagal memuat: ${e.message}")
                // On failure both the cached list and the visible list keep their previous
                // contents.
                state = state.copy(isLoading = false, error = "Gagal memuat data karyawan.")
            }
        }
    }

    /** Reset toast. */
    fun clearToast() { state = state.copy(toast = null) }

    fun onSearch(q: String) {
        // Filtering runs on the last loaded list, not on a fresh repository read.
        state = state.copy(searchQuery = q, daftar = urutkan(semua, q))
    }

    // ===== Aksi: tambah atau ubah =====

    fun openAdd() {
        // A null `editing` marks add mode, which save reads to decide whether an old row must be
        // removed. New employees default to PTKP status "TK/0" and active.
        state = state.copy(
            showForm = true, editing = null,
            kode = "", nama = "", nik = "", npwp = "", jabatan = "",
            alamat = "", telepon = "", tanggalMasuk = "", statusPtkp = "TK/0", gajiPokok = "", aktif = true,
            keterangan = "", error = null,
        )
    }

    /**
     * Null optional fields become empty strings for the text inputs. A null `aktif` counts as
     * active, and a blank PTKP status falls back to "TK/0".
     */
    fun openEdit(k: KaryawanEntity) {
        state = state.copy(
            showForm = true, editing = k,
            kode = k.id, nama = k.nama,
            nik = k.nik ?: "", npwp = k.npwp ?: "",
            jabatan = k.jabatan ?: "", alamat = k.alamat ?: "", telepon = k.telepon ?: "",
            tanggalMasuk = k.tanggalMasuk ?: "",
            statusPtkp = k.statusPtkp?.takeIf { it.isNotBlank() } ?: "TK/0", gajiPokok = angkaTampil(k.gajiPokok ?: 0.0),
            aktif = (k.aktif ?: 1) == 1, keterangan = k.keterangan ?: "",
            error = null,
        )
    }

    /**
     * Field values are left as they are. The next openAdd or openEdit overwrites them.
     */
    fun closeForm() { state = state.copy(showForm = false, editing = null, error = null) }

    /** Set field form sesuai nama field (nama lain masuk ke keterangan) dan hapus pesan error. */
    fun ubah(field: String, nilai: String) {
        state = when (field) {
            "kode" -> state.copy(kode = nilai, error = null)
            "nama" -> state.copy(nama = nilai, error = null)
            "nik" -> state.copy(nik = nilai, error = null)
            "npwp" -> state.copy(npwp = nilai, error = null)
            "jabatan" -> state.copy(jabatan = nilai, error = null)
            "alamat" -> state.copy(alamat = nilai, error = null)
            "telepon" -> state.copy(telepon = nilai, error = null)
            "tanggalMasuk" -> state.copy(tanggalMasuk = nilai, error = null)
            "statusPtkp" -> state.copy(statusPtkp = nilai, error = null)
            "gajiPokok" -> state.copy(gajiPokok = nilai, error = null)
            else -> state.copy(keterangan = nilai, error = null)
        }
    }

    fun ubahAktif(v: Boolean) { state = state.copy(aktif = v, error = null) }

    /** Validasi form sebelum simpan; mengembalikan null kalau valid, atau pesan error. */
    fun validasi(): String? {
        if (state.kode.isBlank()) return "Kode karyawan wajib diisi."
        if (state.nama.isBlank()) return "Nama karyawan wajib diisi."
        // An unparsable amount maps to -1.0 and gets the negative message. For example, "abc"
        // fails this check. An empty amount passes and is saved as 0.0.
        if (state.gajiPokok.isNotBlank() && (state.gajiPokok.toDoubleOrNull() ?: -1.0) < 0) {
            return "Gaji pokok tidak boleh negatif."
        }
        return null
    }

    // ===== Aksi form: simpan/hapus =====

    fun save() {
        // Validation runs before any coroutine starts, so an invalid form stays open showing the
        // message.
        val galat = validasi()
        if (galat != null) {
            state = state.copy(error = galat)
            return
        }
        scope.launch {
            state = state.copy(isSaving = true)
            try {
                // Captured before the write because the state is cleared once the save succeeds.
                val lama = state.editing
                // Blank optional text is stored as null. An edited row keeps its rowVersion and
                // serverId, while a new one starts at 0L and null. The synced and dirty flags are
                // both set to 0.
                val ent = KaryawanEntity(
                    id = state.kode.trim(),
                    nama = state.nama.trim(),
                    nik = state.nik.trim().ifBlank { null },
                    npwp = state.npwp.trim().ifBlank { null },
                    jabatan = state.jabatan.trim().ifBlank { null },
                    alamat = state.alamat.trim().ifBlank { null },
                    telepon = state.telepon.trim().ifBlank { null },
                    tanggalMasuk = state.tanggalMasuk.trim().ifBlank { null },
                    statusPtkp = state.statusPtkp.trim().ifBlank { null },
                    gajiPokok = state.gajiPokok.toDoubleOrNull() ?: 0.0,
                    aktif = if (state.aktif) 1 else 0,
                    keterangan = state.keterangan.trim().ifBlank { null },
                    rowVersion = lama?.rowVersion ?: 0L,
                    synced = 0,
                    dirty = 0,
                    serverId = lama?.serverId,
                    null,
                )
                // The new row is written before the old id is removed, so a failed write leaves
                // the old record untouched.
                repo.simpanKaryawan(ent)
                // Kode diubah: baris dengan id lama dihapus supaya tidak tertinggal.
                if (lama != null && lama.id != ent.id) repo.hapusKaryawan(lama.id)
                // The form closes only after the repository calls return. The sync trigger and the
                // reload follow this update.
                state = state.copy(showForm = false, editing = null, isSaving = false, toast = "Karyawan tersimpan")
                BackgroundSyncManager.triggerMasterSync()
                load()
            } catch (e: Exception) {
                println("[KaryawanVM] gagal simpan: ${e.message}")
                // The form stays open with the message, so the user can retry without re-entering
                // data.
                state = state.copy(isSaving = false, error = "Gagal simpan: ${e.message}")
            }
        }
    }

    /**
     * Unlike save, a failure here is reported through the toast, because no form is open to show
     * an error.
     */
    fun delete(k: KaryawanEntity) {
        scope.launch {
            try {
                repo.hapusKaryawan(k.id)
                state = state.copy(toast = "Karyawan \"${k.nama}\" dihapus")
                BackgroundSyncManager.triggerMasterSync()
                load()
            } catch (e: Exception) {
                println("[KaryawanVM] gagal hapus: ${e.message}")
                state = state.copy(toast = "Gagal hapus: ${e.message}")
            }
        }
    }

    /**
     * Matching ignores case across nama, id, nik and npwp. For example, "ab" matches id "KAB01".
     * The result is sorted by nama in plain String order, where case matters.
     */
    private fun urutkan(list: List<KaryawanEntity>, q: String): List<KaryawanEntity> {
        val f = if (q.isBlank()) list else list.filter {
            it.nama.contains(q, true) || it.id.contains(q, true) ||
                (it.nik ?: "").contains(q, true) || (it.npwp ?: "").contains(q, true)
        }
        return f.sortedBy { it.nama }
    }
}
