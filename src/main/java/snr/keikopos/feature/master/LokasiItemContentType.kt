/*
 * Maps an index to its item's content type through the wrapped function.
 */
package snr.keikopos.feature.master

class LokasiItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
