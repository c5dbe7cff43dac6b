package snr.sollero.feature.transaksi.resto.ui

// Maps a lazy list index to the content type of the item at that position.
private class OrderSlotBarItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Same indexing rule as the key mapper; a null content type is passed through unchanged.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
