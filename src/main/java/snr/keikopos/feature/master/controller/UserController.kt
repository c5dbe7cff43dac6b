/*
 * Holds the desktop user workspace state: the active users, the access levels and a form copy of
 * the chosen user. loadData fills both lists, and pilih and baru set the form. simpan and hapus
 * write through the user repository on the given scope, then reload, trigger a master sync and
 * report through showToast.
 */
package snr.keikopos.feature.master.controller

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.UsersModel
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Ruang kerja User tata letak desktop: user kasir (User id, nama, password, level hak akses).
 * User terakhir tidak bisa dihapus. Pesan lewat [showToast].
 */
class UserController(
    private val repoFactory: RepositorySwitcher,
    private val sessionManager: SessionManager,
    private val scope: CoroutineScope,
    private val showToast: (String, ToastLevel) -> Unit,
) {
    /**
     * Only active users as returned by the repository; hapus counts this list to refuse deleting
     * the last one.
     */
    var users by mutableStateOf<List<UsersModel>>(emptyList())
        private set
    var levels by mutableStateOf<List<HakAksesModel>>(emptyList())
        private set
    var searchText by mutableStateOf("")
    var selected by mutableStateOf<UsersModel?>(null)
        private set
    var form by mutableStateOf(UsersModel("", "", "", ""))

    /**
     * Recomputed on each read. A blank search keeps all users; otherwise the user id or user name
     * must contain the text, ignoring case. Results are sorted by user name.
     */
    val filtered: List<UsersModel>
        get() = users.filter {
            searchText.isBlank() || it.userId.contains(searchText, true) || it.userName.contains(searchText, true)
        }.sortedBy { it.userName }

    suspend fun loadData() {
        // A failure is only printed. If getActiveUsers succeeds and getAllHakAkses fails, users is
        // already updated while levels keeps its old value.
        try {
            users = repoFactory.userRepository.getActiveUsers()
            levels = repoFactory.hakAksesRepository.getAllHakAkses()
        } catch (e: Exception) {
            println("Error loading Users: ${e.message}")
        }
    }

    fun baru() {
        selected = null
        form = UsersModel("", "", "", "")
    }

    fun pilih(u: UsersModel) {
        selected = u
        // The form starts equal to the selection, while selected stays set so simpan can tell an
        // update from a new user.
        form = u
    }

    fun simpan() {
        val f = form
        // Checks run in order and stop at the first failure: session, user id, user name, level.
        if (sessionManager.getUserId().isNullOrEmpty()) return showToast("Sesi tidak valid", ToastLevel.Warning)
        if (f.userId.isBlank()) return showToast("User id tidak boleh kosong", ToastLevel.Warning)
        if (f.userName.isBlank()) return showToast("Username tidak boleh kosong", ToastLevel.Warning)
        if (f.level.isNullOrBlank()) return showToast("Pilih Level Akses", ToastLevel.Warning)
        val lama = selected
        scope.launch {
            try {
                // An update keeps the selected user's id, and a new user gets a random UUID,
                // replacing whatever id the form held.
                val simpan = f.copy(id = lama?.id ?: UUID.randomUUID().toString())
                repoFactory.userRepository.saveUser(simpan)
                loadData()
                // Reselects the saved user by id after the reload; if that user is not among the
                // active users, the selection is left as it was.
                users.firstOrNull { it.id == simpan.id }?.let(::pilih)
                BackgroundSyncManager.triggerMasterSync()
                showToast(if (lama != null) "User berhasil diupdate" else "User berhasil disimpan", ToastLevel.Success)
            } catch (e: Exception) {
                showToast("Error Save: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    fun hapus() {
        val u = selected ?: return
        // The guard counts the whole loaded list, not the filtered one, and runs before the
        // coroutine starts.
        if (users.size <= 1) return showToast("Hanya ada 1 User. Tidak bisa dihapus.", ToastLevel.Warning)
        scope.launch {
            try {
                repoFactory.userRepository.deleteUser(u.id)
                // The form is reset before reloading so the deleted user is no longer shown as
                // selected.
                baru()
                loadData()
                BackgroundSyncManager.triggerMasterSync()
                showToast("User berhasil dihapus", ToastLevel.Success)
            } catch (e: Exception) {
                showToast("Error Delete: ${e.message}", ToastLevel.Danger)
            }
        }
    }
}
