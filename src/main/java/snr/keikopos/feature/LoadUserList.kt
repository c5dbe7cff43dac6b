/*
 * Loads active users from the local repository into the dropdown state and sets or clears the
 * error message. On any failure the list becomes empty rather than null, so callers waiting for a
 * non-null list still proceed.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import java.util.concurrent.CancellationException
import snr.keikopos.shared.repository.RepositorySwitcher

/** Ambil daftar user dari DB lokal dan isi dropdown; tampilkan pesan error bila gagal. */
internal suspend fun loadUserList(
    repositorySwitcher: RepositorySwitcher,
    userList: MutableState<List<String>?>,
    errorMessage: MutableState<String?>,
    username: MutableState<String>,
    password: MutableState<String>
) {
    try {
        val users = repositorySwitcher.getLocalUserRepository().getActiveUsers()
        userList.value = users.map { it.userName }
        if (users.isEmpty()) {
            errorMessage.value = "Daftar user tidak ditemukan."
        } else if (errorMessage.value?.startsWith("Gagal mengambil daftar user") == true) {
            errorMessage.value = null
        }
        // With exactly one active user and no username typed or restored, that user is
        // preselected.
        if (username.value.isEmpty() && users.size == 1) {
            username.value = users.first().userName
        }
    } catch (e: CancellationException) {
        println("[Login] pemuatan daftar user dibatalkan: ${e.message}")
        errorMessage.value = "Gagal mengambil daftar user: ${e.message}"
        userList.value = emptyList()
        throw e
    } catch (e: Exception) {
        println("[Login] gagal memuat daftar user: ${e::class.simpleName}: ${e.message}")
        errorMessage.value = "Gagal mengambil daftar user: ${e.message}"
        userList.value = emptyList()
    }
}
