/*
 * Resolves a list index to the content type of items[index].
 */
package snr.keikopos.feature.transaksi.penjualan.ui

class CartListContentTypeLookup(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
