/*
 * Applies an edit to a partner payment through the callback, then clears the dialog target and
 * refreshes the order's history state.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionOrderEntity
import snr.keikopos.db.entities.ProductionPaymentEntity

/** Edit pembayaran rekanan, lalu tutup dialog & muat ulang riwayat. */
internal suspend fun editPaymentThenReload(
    onEditPayment: suspend (ProductionPaymentEntity, BayarRekananResult) -> Unit,
    target: ProductionPaymentEntity,
    hasil: BayarRekananResult,
    editTarget: MutableState<ProductionPaymentEntity?>,
    spk: ProductionOrderEntity,
    riwayat: MutableState<List<ProductionPaymentEntity>>,
) {
    // The steps run in order, so clearing editTarget happens only after the edit returns; a thrown
    // error leaves the dialog target set and skips the reload.
    onEditPayment(target, hasil); editTarget.value = null; muatUlangRiwayat(spk, riwayat)
}
