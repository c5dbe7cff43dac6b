/*
 * Deletes a return-sale transaction by its number and reports the outcome as a toast in state. The
 * history is reloaded only after a successful delete.
 */
package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.global.ToastLevel
import snr.keikopos.models.ReturJualHeadModel

internal suspend fun ReturJualViewModel.deleteHistoryItem(item: ReturJualHeadModel) {
    try {
        val success = returJualRepository.deleteTransaction(item.noTrx)
        if (success) {
            state = state.copy(
                toastMessage = "Transaksi berhasil dihapus",
                toastLevel = ToastLevel.Success
            )
            // The reload runs only on success, so the list drops the deleted row.
            loadHistory()
        } else {
            state = state.copy(
                toastMessage = "Gagal menghapus transaksi",
                toastLevel = ToastLevel.Danger
            )
        }
    } catch (e: Exception) {
        state = state.copy(
            toastMessage = "Error: ${e.message}",
            toastLevel = ToastLevel.Danger
        )
    } finally {
        // Runs on success, failure and exception alike, so the loading flag is always cleared
        // here.
        state = state.copy(isLoading = false)
    }
}
