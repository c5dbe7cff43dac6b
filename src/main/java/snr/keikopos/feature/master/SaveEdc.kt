/*
 * Validates the EDC form held in Compose state and stores it through EDCRepository. It also writes
 * a matching AkunEntity through the repository from repositorySwitcher, then resets the form for
 * the next entry. Each outcome is reported by setting toastLevel and showing a snackbar, and
 * isProcessing is true only from passing validation until the call ends. The reset reloads data,
 * derives the next suffix from allAkun and prefills noAccount with it. SaveEdc only adapts a
 * parameterless save action to the scope-taking shape.
 */
package snr.keikopos.feature.master

import kotlinx.coroutines.CoroutineScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import java.util.UUID
import kotlinx.coroutines.launch
import snr.keikopos.data.SessionManager
import snr.keikopos.db.entities.AkunEntity
import snr.keikopos.global.AppViewportState
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.EDCModel
import snr.keikopos.shared.repository.EDCRepository
import snr.keikopos.shared.repository.RepositorySwitcher

private class SaveEdc(private val saveEDC: suspend () -> Unit) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(@Suppress("UNUSED_PARAMETER") scope: CoroutineScope) {
        saveEDC()
    }
}

suspend fun saveEDC(
    sessionManager: SessionManager,
    snackbarHostState: SnackbarHostState,
    edcRepo: EDCRepository,
    repositorySwitcher: RepositorySwitcher,
    scope: CoroutineScope,
    loadData: suspend () -> Unit,
    focusNoAccount: FocusRequester,
    toastLevel: MutableState<ToastLevel>,
    edcSuffix: MutableState<String>,
    edcItem: MutableState<EDCModel>,
    isProcessing: MutableState<Boolean>,
    isEdit: MutableState<Boolean>,
    idEdcForm: MutableState<String?>,
    allAkun: MutableState<List<AkunEntity>>
) {
    try {
        val currentUserId = sessionManager.getUserId()
        // Each check sets a warning level, awaits its snackbar and returns before anything is
        // saved.
        if (currentUserId.isNullOrEmpty()) {
            toastLevel.value = ToastLevel.Warning
            snackbarHostState.showSnackbar("Sesi tidak valid")
            return
        }

        val finalSuffix = edcSuffix.value
        if (finalSuffix.isBlank()) {
            toastLevel.value = ToastLevel.Warning
            snackbarHostState.showSnackbar("Suffix tidak boleh kosong")
            return
        }

        if (edcItem.value.bank.isNullOrBlank()) {
            toastLevel.value = ToastLevel.Warning
            snackbarHostState.showSnackbar("Nama Bank tidak boleh kosong")
            return
        }

        isProcessing.value = true
        // A new entry gets a fresh random UUID, while an edit keeps its existing id.
        val entityToSave = edcItem.value.copy(id = if (isEdit.value) edcItem.value.id else UUID.randomUUID().toString())
        edcRepo.saveEDC(entityToSave)
        // A failure while writing the AkunEntity is only printed, so the EDC save still reaches
        // the success path.
        try {
            val coARepo = repositorySwitcher.getCoARepository()
            // The account uses the EDC's noAccount, the fixed number 111102 and the bank name,
            // falling back to noAccount when bank is null.
            coARepo.saveAkun(AkunEntity(entityToSave.noAccount, 111102, entityToSave.bank ?: entityToSave.noAccount, "Debet", 0.0, 1, 0))
        } catch (e: Exception) {
            println("Error saving to CoA: ${e.message}")
        }

        toastLevel.value = ToastLevel.Success
        // This is launched separately, so the reset below continues without waiting for the
        // snackbar.
        scope.launch { showSavedSnackbar(snackbarHostState, isEdit) }
        isEdit.value = false
        idEdcForm.value = null
        edcItem.value = EDCModel("", "")

        loadData()

        // This runs only after loadData returns, so the suffix comes from allAkun as it stands
        // after the reload. For example, a suffix of "05" prefills noAccount with "11110205".
        val nextSuffix = computeNextSuffix(allAkun)
        edcSuffix.value = nextSuffix
        edcItem.value = edcItem.value.copy(noAccount = "111102" + edcSuffix.value)

        // Focus returns to the account field only when a hardware keyboard is present.
        if (AppViewportState.isHardwareKeyboardAvailable()) {
            focusNoAccount.requestFocus()
        }
        scope.launch { afterSaveUpdate() }

    } catch (e: Exception) {
        // Exceptions from the EDC save, the reload or the reset end here with a danger level and
        // the exception message.
        toastLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Error Save: ${e.message}")
    } finally {
        // This also runs on the early returns, so the busy flag is cleared on every path.
        isProcessing.value = false
    }
}
