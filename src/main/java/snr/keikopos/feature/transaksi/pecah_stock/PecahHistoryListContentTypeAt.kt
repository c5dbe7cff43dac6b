package snr.keikopos.feature.transaksi.pecah_stock

/**
 * Maps a list index to the content type of the item at that index.
 */
internal class PecahHistoryListContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must be within items, or the lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
