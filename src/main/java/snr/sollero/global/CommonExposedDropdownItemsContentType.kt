/*
 * Turns a per-item content type function into an index-based one by reading items[index].
 */
package snr.sollero.global

private class CommonExposedDropdownItemsContentType(
    private val contentType: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
