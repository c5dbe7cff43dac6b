/*
 * Turns a key that takes both index and item into an index-only key by reading items[index].
 */
package snr.sollero.global

private class CommonSuggestAppendDropdownItemsIndexedKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
