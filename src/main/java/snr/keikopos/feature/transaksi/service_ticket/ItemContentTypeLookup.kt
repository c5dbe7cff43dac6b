/*
 * Turns a per-item content-type function into an index lookup over a fixed list.
 */
package snr.keikopos.feature.transaksi.service_ticket

private class ItemContentTypeLookup(
    private val items: List<Any?>,
    private val contentType: (Any?) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
