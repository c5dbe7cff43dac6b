/*
 * Cancels one payment through the caller-supplied callback, then reloads the order's payment
 * history into the shared state.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionPaymentEntity

/** Batalkan pembayaran + auto-reload riwayat. */
internal suspend fun cancelPaymentThenReload(
    onCancelPayment: suspend (ProductionPaymentEntity) -> Unit,
    hapus: ProductionPaymentEntity,
    spk: ProductionOrderEntity,
    riwayat: MutableState<List<ProductionPaymentEntity>>,
) {
    onCancelPayment(hapus)
    // This runs only after the cancel callback has finished; if onCancelPayment throws, the
    // history is not reloaded.
    muatUlangRiwayat(spk, riwayat)
}
