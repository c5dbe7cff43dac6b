/*
 * Maps an index to key of the item at that index.
 */
package snr.keikopos.feature.transaksi.resep

private data class ItemsKeyLookup(val key: (Any?) -> Any?, val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
