/*
 * Maps a list index to the content type computed from the item at that index.
 */
package snr.keikopos.feature.master

internal class LazyItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return this.contentType(this.items[index])
    }
}
