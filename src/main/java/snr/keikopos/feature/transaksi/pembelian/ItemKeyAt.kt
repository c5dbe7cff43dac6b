/*
 * Maps an index to the key of items[index]; an out-of-range index throws.
 */
package snr.keikopos.feature.transaksi.pembelian

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
