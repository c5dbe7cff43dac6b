/*
 * Maps a list index to the key of the item at that index.
 */
package snr.keikopos.feature.master

class IndexedItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
