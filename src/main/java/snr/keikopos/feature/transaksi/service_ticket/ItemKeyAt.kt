/*
 * Turns an index into the key computed from that list item.
 */
package snr.keikopos.feature.transaksi.service_ticket

class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
