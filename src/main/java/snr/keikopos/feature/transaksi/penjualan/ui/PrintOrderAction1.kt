/*
 * Binds one order to the cetakPesanan callback, giving a no-argument function that passes that
 * order when invoked.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import snr.keikopos.db.entities.JualOrderHeadEntity

internal class PrintOrderAction1(
    private val cetakPesanan: (JualOrderHeadEntity) -> Unit,
    private val order: JualOrderHeadEntity,
) : () -> Unit {
    override fun invoke() {
        cetakPesanan(order)
    }
}
