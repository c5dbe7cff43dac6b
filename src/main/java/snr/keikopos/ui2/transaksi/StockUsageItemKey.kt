/*
 * Maps a list index to key(items[index]); the index must lie within items.
 */
package snr.keikopos.ui2.transaksi

private class StockUsageItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
