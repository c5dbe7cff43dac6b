/*
 * Restores a deleted return by its number, then shows a success toast and reloads history; a false
 * result or an error shows a danger toast. The finally block always clears isLoading.
 */
package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.global.ToastLevel
import snr.keikopos.models.ReturJualHeadModel

internal suspend fun ReturJualViewModel.undeleteHistoryItem(item: ReturJualHeadModel) {
    try {
        val success = returJualRepository.undeleteTransaction(item.noTrx)
        if (success) {
            state = state.copy(toastMessage = "Transaksi berhasil dipulihkan", toastLevel = ToastLevel.Success)
            loadHistory()
        } else {
            state = state.copy(toastMessage = "Gagal memulihkan transaksi", toastLevel = ToastLevel.Danger)
        }
    } catch (e: Exception) {
        state = state.copy(toastMessage = "Error: ${e.message}", toastLevel = ToastLevel.Danger)
    } finally {
        state = state.copy(isLoading = false)
    }
}
