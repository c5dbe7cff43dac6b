package snr.keikopos.feature.transaksi.returjual

// Maps a list index to the key of the item at that position
class ReturJualItemKey(private val key: (Any?) -> Any?, private val items: List<Any?>) :
    Function1<Int, Any?> {
    /**
     * Index must be within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
