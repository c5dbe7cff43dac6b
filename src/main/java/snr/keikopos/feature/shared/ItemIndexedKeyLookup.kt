/*
 * Maps a list index to a key computed from both the index and the item.
 */
package snr.keikopos.feature.shared

internal class ItemIndexedKeyLookup(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
