/*
 * Drives the connected-account screen by loading linked accounts and chart-of-accounts entries
 * from the repositories the switcher supplies, and by saving edits. Each action runs on a
 * background scope and replaces the observed state with a modified copy. Loading starts on
 * construction, toasts stay until consumeToast clears them, and dispose stops pending work.
 */
package snr.keikopos.feature.akuntansi.connected_account

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.shared.repository.CoARepository
import snr.keikopos.shared.repository.ConnectedAccountRepository
import snr.keikopos.shared.repository.RepositorySwitcher

class ConnectedAccountViewModel(
    private val repositorySwitcher: RepositorySwitcher
) {
    private val connectedAccountRepository: ConnectedAccountRepository = repositorySwitcher.connectedAccountRepository
    private val coARepository: CoARepository = repositorySwitcher.coARepository
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later loads and saves
     * can still start.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * Only this class replaces the state, always with a whole new copy.
     */
    var state by mutableStateOf(ConnectedAccountState())
        private set

    init {
        loadData()
    }

    fun loadData() {
        scope.launch {
            state = state.copy(isLoading = true)
            try {
                // first() takes only the current emission, so repository changes made later are
                // not seen until loadData runs again.
                val accounts = connectedAccountRepository.getAll().first()
                val akun = coARepository.getAllAkun().first()
                state = state.copy(
                    allAccounts = accounts,
                    allAkun = akun,
                    isLoading = false
                )
            } catch (e: Exception) {
                // The lists keep their previous contents, and the error text is shown as a danger
                // toast.
                state = state.copy(
                    isLoading = false,
                    toastMessage = "Gagal memuat: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }

    fun onAccountClicked(account: ConnectedAccountEntity) {
        state = state.copy(
            editingItem = account,
            isEditMode = true,
            showEditDialog = true
        )
    }

    fun onDismissDialog() {
        state = state.copy(editingItem = null, isEditMode = false, showEditDialog = false)
    }

    fun onSave(entity: ConnectedAccountEntity) {
        scope.launch {
            state = state.copy(isSaving = true)
            try {
                connectedAccountRepository.save(entity)
                state = state.copy(
                    isSaving = false,
                    toastMessage = "Connected account berhasil disimpan",
                    toastLevel = ToastLevel.Success,
                    showEditDialog = false
                )
                // This starts a separate coroutine, so the refreshed lists arrive after this save
                // coroutine has finished.
                loadData()
            } catch (e: Exception) {
                state = state.copy(
                    isSaving = false,
                    toastMessage = "Gagal menyimpan: ${e.message}",
                    toastLevel = ToastLevel.Danger
                )
            }
        }
    }


    /**
     * The UI calls this once it has shown the toast, so the message is not shown again. toastLevel
     * is left unchanged.
     */
    fun consumeToast() {
        state = state.copy(toastMessage = null)
    }

    /**
     * Once the scope is cancelled, any later loadData or onSave launches do not run their bodies.
     */
    fun dispose() {
        scope.cancel()
    }
}
