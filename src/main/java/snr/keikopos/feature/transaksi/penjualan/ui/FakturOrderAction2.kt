/*
 * Binds one order to the faktur callback, giving a no-argument function that passes that order
 * when invoked.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.db.entities.JualOrderHeadEntity

internal class FakturOrderAction2(
    private val onFakturOrder: (JualOrderHeadEntity) -> Unit,
    private val order: JualOrderHeadEntity,
) : () -> Unit {
    override fun invoke() {
        onFakturOrder(order)
    }
}
