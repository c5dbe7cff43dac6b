/*
 * Reads the supplier item at the given index, then returns null for every index.
 */
package snr.keikopos.feature.shared

private class CariSupplierIndexedContentType(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(value: Int): Any? {
        items[value]
        return null
    }
}
