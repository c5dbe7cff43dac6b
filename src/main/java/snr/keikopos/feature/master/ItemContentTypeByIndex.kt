/*
 * Adapts a per-element contentType function into a lookup by list index over items.
 */
package snr.keikopos.feature.master

private class ItemContentTypeByIndex(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
