/*
 * Adapts a per-item content-type function to an index-based one by looking up items[index] first.
 */
package snr.sollero.feature.transaksi.resto.ui

import snr.sollero.feature.transaksi.resto.CartItem

class ItemContentTypeFunction(
    private val contentType: (CartItem) -> Any?,
    private val items: List<CartItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
