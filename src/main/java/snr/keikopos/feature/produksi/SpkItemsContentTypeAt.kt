package snr.keikopos.feature.produksi

/** Maps a lazy list index to the content type of the item at that index. */
class SpkItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must be within items, or the list throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
