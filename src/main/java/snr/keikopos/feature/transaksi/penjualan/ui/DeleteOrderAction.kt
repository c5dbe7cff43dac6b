/*
 * Captures one order and the shared delete-target state, producing a no-argument callback that
 * hands both to setDeleteTarget when run.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.JualOrderHeadEntity

internal class DeleteOrderAction(
    private val order: JualOrderHeadEntity,
    private val deleteTargetState: MutableState<JualOrderHeadEntity?>,
) : () -> Unit {
    override fun invoke() {
        setDeleteTarget(deleteTargetState, order)
    }
}
