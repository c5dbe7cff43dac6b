/*
 * Turns a per-item contentType function into a per-index one by reading items[index]; an
 * out-of-range index throws.
 */
package snr.keikopos.ui2.transaksi

private class StockUsageItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
