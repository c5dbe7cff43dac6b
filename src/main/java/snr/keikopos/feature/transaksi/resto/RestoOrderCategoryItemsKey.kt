/*
 * Adapts a per-item key function to an index lookup; each key is non-null.
 */
package snr.keikopos.feature.transaksi.resto

/** Category items key */
class RestoOrderCategoryItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
