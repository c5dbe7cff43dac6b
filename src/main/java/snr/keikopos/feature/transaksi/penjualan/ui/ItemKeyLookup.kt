/*
 * Maps a list index to its item's key; out-of-range indices throw.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

internal class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
