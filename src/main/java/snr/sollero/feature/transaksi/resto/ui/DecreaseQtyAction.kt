/*
 * Zero-argument callback that passes the captured item's kodeBarang and -1 to onUpdateQty.
 */
package snr.sollero.feature.transaksi.resto.ui

import snr.sollero.feature.transaksi.resto.CartItem

internal class DecreaseQtyAction(
    private val onUpdateQty: (String, Int) -> Unit,
    private val item: CartItem,
) : () -> Unit {
    override fun invoke() = onUpdateQty(item.kodeBarang, -1)
}
