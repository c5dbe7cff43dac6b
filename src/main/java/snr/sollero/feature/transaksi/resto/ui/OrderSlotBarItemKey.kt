package snr.sollero.feature.transaksi.resto.ui

// Maps a lazy list index to the key of the item at that position.
private class OrderSlotBarItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * The index must be within items; an out-of-range index throws rather than yielding a key.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
