/*
 * Maps a list index to the result of the contentType function for the item at that index.
 */
package snr.keikopos.feature.master

class EdcItemTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
