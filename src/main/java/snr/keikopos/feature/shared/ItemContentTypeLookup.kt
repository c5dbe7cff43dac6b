/*
 * Maps a list index to the content type computed from the item there.
 */
package snr.keikopos.feature.shared

internal class ItemContentTypeLookup(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
