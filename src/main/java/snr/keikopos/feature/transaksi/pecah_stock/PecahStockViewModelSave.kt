/*
 * Saves a head and its details through the repository, then shows the success modal. If the save
 * fails, it shows a danger toast with the error message instead. isSaving is cleared on both
 * paths.
 */
package snr.keikopos.feature.transaksi.pecah_stock

import kotlinx.coroutines.launch
import snr.keikopos.global.ToastLevel
import snr.keikopos.models.PecahStockDetailModel
import snr.keikopos.models.PecahStockHeadModel

internal suspend fun PecahStockViewModel.saveBody(
    head: PecahStockHeadModel,
    details: List<PecahStockDetailModel>,
) {

                try {
                    repo.saveTransaction(head, details)
                    // The upload of unsynced records runs in its own coroutine, so the success
                    // modal does not wait for it, and its failures never reach the toast.
                    scope.launch {
                        try {
                            repo.uploadUnsynced()
                        } catch (e: Exception) {
                            // upload errors are ignored here
                        }
                    }
                    setState(state.copy(isSaving = false, showSuccessModal = true))
                } catch (e: Exception) {
                    notify("Gagal simpan: ${e.message}", ToastLevel.Danger)
                    setState(state.copy(isSaving = false))
                }

}
