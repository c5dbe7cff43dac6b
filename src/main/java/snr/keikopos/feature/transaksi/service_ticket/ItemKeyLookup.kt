/*
 * Maps an index to the key its list item yields.
 */
package snr.keikopos.feature.transaksi.service_ticket

private class ItemKeyLookup(
    private val items: List<Any?>,
    private val key: (Any?) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
