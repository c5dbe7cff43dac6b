package snr.keikopos.feature.transaksi.pecah_stock

/**
 * Returns null for every list item.
 */
internal object PecahHistoryListNoKey : (Any?) -> Nothing? {
    /**
     * A null key makes the list fall back to keying items by position.
     */
    override fun invoke(it: Any?): Nothing? = null
}
