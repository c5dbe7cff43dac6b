/*
 * Holds a cash-in document, saves and deletes it, and serves a paged history. All of it lives in
 * one Compose-observable `state`, which is replaced by a copy on every change. Creating the object
 * opens a blank document and starts a history load. Saving or deleting reloads the history
 * afterwards. Edit and delete go through `checkAuthorization`. That either runs the action at once
 * or parks it until `confirmAuth` accepts a password. `dispose` must be called to stop the
 * coroutines.
 */
package snr.keikopos.feature.transaksi.kas_keluar

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.feature.shared.AuthState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.KasMasukModel
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

/**
 * Kas masuk: isi akun, jumlah dan keterangan lalu simpan; riwayat per periode bisa dicari, dibuka
 * untuk diubah dan dihapus (izin Editing, atau otorisasi user yang berhak).
 */
class KasMasukViewModel(private val switcher: RepositorySwitcher, private val sessionManager: SessionManager) {
    /**
     * Coroutines run on the main dispatcher, so `state` is only written on the main thread.
     * `SupervisorJob` keeps one failed launch from cancelling the others.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    /**
     * The getter re-reads the switcher on each use, so a swapped repository is used by the next
     * call.
     */
    private val repo get() = switcher.kasMasukRepository
    /**
     * This is the full result of the last query; the visible page and the total are both derived
     * from it.
     */
    private var semuaRiwayat: List<KasMasukModel> = emptyList()
    /**
     * This is the running history load, kept so a newer load can cancel it before it overwrites
     * the state.
     */
    private var historyJob: Job? = null
    /**
     * This is the edit or delete action waiting for authorization; `closeAuth` clears it.
     */
    private var pendingAuthAction: (() -> Unit)? = null

    var state by mutableStateOf(KasMasukState())
        internal set

    init {
        newTransaction()
        loadHistory()
    }

    /**
     * Each call makes a fresh UUID and transaction number. It also clears edit mode and sends
     * focus back to the account field. History filters are left as they are.
     */
    fun newTransaction() {
        state = state.copy(
            kasTrx = KasMasukModel(
                UUID.randomUUID().toString(), IdGenerator.generateTrxNo(TransactionType.KAS_MASUK),
                DateTimeUtils.getCurrentDateTimeString(), userId = sessionManager.userId.orEmpty(),
            ),
            selectedAkun = null,
            editingId = null,
            focusTarget = KasMasukState.FocusTarget.KODE_AKUN,
        )
    }

    fun onAkunSelected(kode: String, nama: String) {
        state = state.copy(kasTrx = state.kasTrx.copy(kodeAkun = kode, namaAkun = nama), selectedAkun = nama, focusTarget = KasMasukState.FocusTarget.JUMLAH)
    }

    fun onJumlahChanged(jumlah: Double) { state = state.copy(kasTrx = state.kasTrx.copy(jumlah = jumlah)) }
    fun onKeteranganChanged(value: String) { state = state.copy(kasTrx = state.kasTrx.copy(keterangan = value)) }

    fun saveTransaction() {
        // `isSaving` is set before the coroutine starts, so a second click while a save is pending
        // returns here.
        if (state.isSaving) return
        state = state.copy(isSaving = true)
        scope.launch {
            try {
                repo.simpan(state.kasTrx)
                toast("Kas masuk ${state.kasTrx.noTrx} tersimpan", ToastLevel.Success)
                state = state.copy(isSaving = false)
                // The form is reset and the history reloaded only on success. On failure the
                // entered values stay, so the save can be retried.
                newTransaction()
                loadHistory()
            } catch (e: Exception) {
                state = state.copy(isSaving = false)
                toast("Gagal menyimpan: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    /** Buka dokumen riwayat di form untuk diubah. */
    fun editTransaction(kas: KasMasukModel) = checkAuthorization {
        // The document keeps its own id and number, and `editingId` marks the form as editing that
        // record.
        state = state.copy(kasTrx = kas, selectedAkun = kas.namaAkun, editingId = kas.id, showHistory = false, focusTarget = KasMasukState.FocusTarget.JUMLAH)
    }

    fun deleteHistory(kas: KasMasukModel) = checkAuthorization {
        scope.launch {
            try {
                repo.hapus(kas.id)
                toast("Kas masuk ${kas.noTrx} dihapus", ToastLevel.Success)
                // If the deleted document is the one open in the form, the form is reset so it no
                // longer holds it.
                if (state.editingId == kas.id) newTransaction()
                loadHistory()
            } catch (e: Exception) {
                toast("Gagal menghapus: ${e.message}", ToastLevel.Danger)
            }
        }
    }

    fun loadHistory() {
        // Cancelling first means only the latest filter or page request writes the result.
        historyJob?.cancel()
        historyJob = scope.launch {
            val r = rentangRiwayat(state.historyDateFilter, state.historyStartDate, state.historyEndDate)
            semuaRiwayat = try {
                repo.getRiwayat(r.from, r.to, state.searchTerm)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                toast("Gagal memuat riwayat: ${e.message}", ToastLevel.Danger)
                emptyList()
            }
            // This is ceiling division kept at least 1. For example, 45 rows at 20 per page give
            // (45 + 19) / 20 = 3 pages, and no rows still give 1 page.
            val halaman = ((semuaRiwayat.size + BARIS_PER_HALAMAN - 1) / BARIS_PER_HALAMAN).coerceAtLeast(1)
            // A page beyond the new count is pulled back; for example, page 5 of 3 becomes 3.
            val kini = state.currentPage.coerceIn(1, halaman)
            state = state.copy(
                historyList = semuaRiwayat.drop((kini - 1) * BARIS_PER_HALAMAN).take(BARIS_PER_HALAMAN),
                totalSum = semuaRiwayat.sumOf { it.jumlah },
                currentPage = kini,
                totalPages = halaman,
            )
        }
    }

    /**
     * Changing the search term does not reload; the term is applied by the next `loadHistory`.
     */
    fun onSearchTermChanged(value: String) { state = state.copy(searchTerm = value) }
    /**
     * Only the lower bound is enforced here; `loadHistory` clamps the upper bound once the row
     * count is known.
     */
    fun onPageChange(page: Int) { state = state.copy(currentPage = page.coerceAtLeast(1)); loadHistory() }
    /**
     * Changing any date input returns to page 1 before the reload.
     */
    fun onDateFilterChanged(filter: String) { state = state.copy(historyDateFilter = filter, currentPage = 1); loadHistory() }
    fun onStartDateChanged(date: String) { state = state.copy(historyStartDate = date, currentPage = 1); loadHistory() }
    fun onEndDateChanged(date: String) { state = state.copy(historyEndDate = date, currentPage = 1); loadHistory() }
    fun updateFocusTarget(target: KasMasukState.FocusTarget?) { state = state.copy(focusTarget = target) }
    fun consumeToast() { state = state.copy(toastMessage = null) }

    private fun toast(pesan: String, level: ToastLevel) { state = state.copy(toastMessage = pesan, toastLevel = level) }

    /**
     * With the "Editing" permission the action runs at once. Otherwise it is parked and the dialog
     * is opened, with its user list filled inside a coroutine. A later call before confirmation
     * replaces the parked action.
     */
    fun checkAuthorization(action: () -> Unit) {
        if (sessionManager.currentHakAkses?.hasPermission("Editing") == true) action()
        else {
            pendingAuthAction = action
            scope.launch { state = state.copy(authState = AuthState(isAuthVisible = true, authUsers = userBerhakEditing())) }
        }
    }

    fun onAuthUserSelected(user: UserEntity) { state = state.copy(authState = state.authState.copy(selectedAuthUser = user)) }
    fun onAuthPasswordChange(value: String) { state = state.copy(authState = state.authState.copy(authPasswordInput = value)) }
    fun closeAuth() { state = state.copy(authState = AuthState()); pendingAuthAction = null }
    fun confirmAuth() {
        // With no user selected nothing happens. A wrong password only sets the error message and
        // keeps the action parked.
        val u = state.authState.selectedAuthUser ?: return
        if (u.password != state.authState.authPasswordInput) {
            state = state.copy(authState = state.authState.copy(authErrorMessage = "Password salah"))
            return
        }
        // The action is copied before `closeAuth`, because `closeAuth` sets `pendingAuthAction` to
        // null.
        val action = pendingAuthAction
        closeAuth()
        action?.invoke()
    }

    /**
     * Cancels any in-flight save, delete or load; the screen calls this when it leaves.
     */
    fun dispose() = scope.cancel()
}
