/*
 * Turns a per-item contentType function into an index-based one by looking each index up in items.
 */
package snr.keikopos.feature.tools

class PerbaikiStokItemContentType(
    private val contentType: Function1<Any, Any>,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = contentType(items[index])
}
