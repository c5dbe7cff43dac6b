/*
 * Maps a list index to the result of the key function for the item at that index.
 */
package snr.keikopos.feature.master

class EdcItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
