/*
 * Maps an item index to a content type that is always null; an index outside items throws.
 */
package snr.keikopos.feature.tools

internal class CustomerItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
