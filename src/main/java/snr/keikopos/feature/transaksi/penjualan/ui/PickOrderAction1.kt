/*
 * Binds one order to the pick callback, giving a no-argument function that passes that order when
 * invoked.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.db.entities.JualOrderHeadEntity

internal class PickOrderAction1(
    private val onPickOrder: (JualOrderHeadEntity) -> Unit,
    private val order: JualOrderHeadEntity,
) : () -> Unit {
    override fun invoke() {
        onPickOrder(order)
    }
}
