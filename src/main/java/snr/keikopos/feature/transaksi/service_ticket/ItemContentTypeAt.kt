/*
 * Adapts a per-item content-type function into an index lookup over items.
 */
package snr.keikopos.feature.transaksi.service_ticket

class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
