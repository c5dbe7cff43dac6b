/*
 * Turns an item-based contentType function into an index-based one by looking up items[index]. An
 * out-of-range index throws.
 */
package snr.keikopos.feature.master

class IndexedContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
