/*
 * Maps an index to contentType of the item at that index.
 */
package snr.keikopos.feature.transaksi.resep

private data class ItemsContentTypeLookup(val contentType: (Any?) -> Any?, val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
