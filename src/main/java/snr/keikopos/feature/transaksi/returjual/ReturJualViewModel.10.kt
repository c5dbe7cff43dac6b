package snr.keikopos.feature.transaksi.returjual

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.entities.hasPermission
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.repository.RepositorySwitcher

class ReturJualViewModel(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
    private val scope: CoroutineScope
) {
    // Callbacks
    fun onNoBGChange(value: String) {
        state = state.copy(noBG = value)
    }

    fun onTglBGChange(value: String) {
        state = state.copy(tglBG = value)
    }

    fun onJatuhTempoBGChange(value: String) {
        state = state.copy(jatuhTempoBG = value)
    }

    fun onBankBGChange(value: String) {
        state = state.copy(bank = value)
    }

    fun toggleCardPayment(enabled: Boolean) {
        state = state.copy(
            isCardPayment = enabled
        )
        
        val totalAke = state.totalBayar

        if (enabled) {
            val newHead = state.returHead.copy(
                totalRBNetto = totalAke,
                totalRB = 0.0,
                biaya = totalAke
            )
            state = state.copy(
                returHead = newHead
            )
        } else {
            val newHead = state.returHead.copy(
                totalRBNetto = totalAke,
                totalRB = totalAke,
                biaya = 0.0,
                noKartu = null
            )
            state = state.copy(
                returHead = newHead
            )
        }
    }
    
    // Bank List
    private fun loadBankList() {
        scope.launch {
            try {
                // Bank accounts: groups of category 1, headers whose name contains "BANK"
                val coARepo = repositorySwitcher.coARepository
                val allGroups = coARepo.allGroups.first()
                val bankGroupIds = allGroups.filter { it.categoryId == 1 }.map { it.id }.toSet()
                
                val allHeaders = coARepo.allHeaders.first()
                val headerIds = allHeaders.filter { bankGroupIds.contains(it.groupId) && it.nama.contains("BANK", ignoreCase = true) }.map { it.id }.toSet()
                
                val items = coARepo.allAkun.first()
                    .filter { headerIds.contains(it.headerId) }
                    .map { "${it.kodeAkun} - ${it.nama}" }
                
                setAvailableBanks(items)
            } catch (e: Exception) {
                println("Error loading banks: ${e.message}")
                AppErrorLog.lapor(
                    "UI",
                    "loadBankList",
                    "Error loading banks: ${e.message}", 
                    e::class.simpleName
                )
            }
        }
    }

    private var pendingAuthAction: (() -> Unit)? = null

    fun checkAuthorization(action: () -> Unit) {
        val user = sessionManager.currentHakAkses
        if (user != null && user.hasPermission("Editing")) {
            action()
        } else {
            pendingAuthAction = action
            // Show Auth Dialog
            scope.launch {
                state = state.copy(authState = state.authState.copy(isVisible = true))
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
        state = state.copy(authState = state.authState.copy(isVisible = false))
        pendingAuthAction = null
    }

    fun confirmAuth() {
        val authedUser = state.authState.selectedAuthUser ?: return
        if (authedUser.password != state.authState.authPasswordInput) {
            state = state.copy(
                authState = state.authState.copy(errorMessage = "Password salah")
            )
        } else if (!authedUser.hasPermission("Editing")) {
            state = state.copy(
                authState = state.authState.copy(errorMessage = "User tidak memiliki hak akses")
            )
        } else {
            val actionToRun = pendingAuthAction
            state = state.copy(
                authState = state.authState.copy(isVisible = false)
            )
            pendingAuthAction = null
            actionToRun?.invoke()
        }
    }
}
