package snr.keikopos.feature.transaksi.returbeli

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.UserRepository

class ReturBeliViewModel(private val userRepository: UserRepository, private val hakAksesRepository: HakAksesRepository, private val sessionManager: SessionManager, private val scope: CoroutineScope) {
    var state: ReturBeliState by mutableStateOf(ReturBeliState())
        private set

    private var pendingAuthAction: (() -> Unit)? = null

    fun checkAuthorization(action: () -> Unit) {
        val currentAccess = sessionManager.currentHakAkses
        if (currentAccess?.hasPermission("Editing") == true) {
            action()
        } else {
            pendingAuthAction = action
            // Offer only users whose access level is allowed to edit
            scope.launch {
                val users = userRepository.getAllUsers()
                val authLevels = hakAksesRepository.getAllHakAkses().filter { it.hasPermission("Editing") }.map { it.level }
                val authUsers = users.filter { (it.level ?: "") in authLevels }

                state = state.copy(
                    authState = state.authState.copy(
                        isLoading = true,
                        users = authUsers.map { UserEntity(it.id, it.userId, it.userName, it.password, it.level, it.rowVersion, it.isDeleted, 0) },
                        selectedAuthUser = authUsers.firstOrNull()?.let { UserEntity(it.id, it.userId, it.userName, it.password, it.level, it.rowVersion, it.isDeleted, 0) },
                        authPasswordInput = "",
                        authError = null
                    )
                )
            }
        }
    }

    fun onAuthUserSelected(user: UserEntity) {
        state = state.copy(authState = state.authState.copy(selectedAuthUser = user))
    }

    fun onAuthPasswordChange(value: String) {
        state = state.copy(authState = state.authState.copy(authPasswordInput = value))
    }

    fun closeAuth() {
        state = state.copy(authState = state.authState.copy(isLoading = false))
        pendingAuthAction = null
    }

    fun confirmAuth() {
        val selected = state.authState.selectedAuthUser ?: return
        if (selected.password == state.authState.authPasswordInput) {
            val action = pendingAuthAction

            state = state.copy(authState = state.authState.copy(isLoading = false))
            pendingAuthAction = null

            action?.invoke()
        } else {
            state = state.copy(authState = state.authState.copy(authError = "Password salah"))
        }
    }
}
