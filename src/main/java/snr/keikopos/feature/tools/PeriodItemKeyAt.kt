/*
 * Returns the key of the item at an index; out-of-range indexes throw.
 */
package snr.keikopos.feature.tools

class PeriodItemKeyAt(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
