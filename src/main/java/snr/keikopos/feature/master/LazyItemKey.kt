/*
 * Maps a list index to the key computed from the item at that index.
 */
package snr.keikopos.feature.master

internal class LazyItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.key(this.items[index])
    }
}
