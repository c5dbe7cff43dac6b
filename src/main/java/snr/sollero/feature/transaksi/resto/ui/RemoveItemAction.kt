/*
 * Zero-argument callback that removes the captured item by passing its kodeBarang to onRemoveItem.
 */
package snr.sollero.feature.transaksi.resto.ui

import snr.sollero.feature.transaksi.resto.CartItem

internal class RemoveItemAction(
    private val onRemoveItem: (String) -> Unit,
    private val item: CartItem,
) : () -> Unit {
    override fun invoke() = onRemoveItem(item.kodeBarang)
}
