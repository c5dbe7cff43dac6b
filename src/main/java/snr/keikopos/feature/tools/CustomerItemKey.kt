/*
 * Produces a list key by passing the index and the item at that index to key.
 */
package snr.keikopos.feature.tools

internal class CustomerItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
