package snr.keikopos.feature.produksi

/** Maps a lazy list index to the key of the item at that index. */
class SpkItemsKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must be within items, or the list throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
