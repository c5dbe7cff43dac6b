/*
 * Resolves an index to key(items[index]), the key at that position.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

class CartListKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
