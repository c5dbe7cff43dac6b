/*
 * Turns a per-item key function into an index-based one by reading items[index].
 */
package snr.sollero.global

private class CommonExposedDropdownItemsKey(
    private val key: (item: Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
