/*
 * Restores a deleted purchase-return transaction by its number, shows a success or failure toast
 * through state, and reloads the history only when the restore succeeds.
 */
package snr.keikopos.feature.transaksi.returbeli

import snr.keikopos.global.ToastLevel
import snr.keikopos.models.ReturBeliHeadModel

internal suspend fun ReturBeliViewModel.undeleteHistoryTransaction(item: ReturBeliHeadModel) {
    try {
        val ok = returBeliRepository.undeleteTransaction(noTrx = item.noTrx)
        if (ok) {
            state = state.copy(toastMessage = "Transaksi berhasil dipulihkan", toastLevel = ToastLevel.Success)
            loadHistory()
        } else {
            state = state.copy(toastMessage = "Gagal memulihkan transaksi", toastLevel = ToastLevel.Danger)
        }
    } catch (e: Exception) {
        state = state.copy(toastMessage = "Error: ${e.message}", toastLevel = ToastLevel.Danger)
    } finally {
        // This runs after success, failure or a thrown exception, so the loading flag is always
        // cleared.
        state = state.copy(isLoading = false)
    }
}
