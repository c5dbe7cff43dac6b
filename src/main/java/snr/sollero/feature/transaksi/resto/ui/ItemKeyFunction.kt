/*
 * Turns a per-item key function into an index lookup, and any out-of-range index throws.
 */
package snr.sollero.feature.transaksi.resto.ui

import snr.sollero.feature.transaksi.resto.CartItem

class ItemKeyFunction(
    private val key: (CartItem) -> Any?,
    private val items: List<CartItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
