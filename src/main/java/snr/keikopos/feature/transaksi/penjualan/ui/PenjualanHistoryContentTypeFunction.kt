package snr.keikopos.feature.transaksi.penjualan.ui

/**
 * Content type is always null here, so every index shares one content type.
 */
internal class PenjualanHistoryContentTypeFunction(
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * The items lookup still throws on an index outside the list, before null is returned.
     */
    override fun invoke(index: Int): Any? {
        // The item is still looked up, but no content type is given
        items[index]
        return null
    }
}
