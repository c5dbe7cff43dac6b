/*
 * Builds a list key by passing an index and its item to the key function.
 */
package snr.keikopos.feature.shared

private class CariCustomerIndexedKey(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(value: Int): Any {
        return key(value, items[value])
    }
}
