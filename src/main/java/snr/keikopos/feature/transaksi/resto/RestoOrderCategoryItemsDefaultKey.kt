package snr.keikopos.feature.transaksi.resto

/** Category items key default */
object RestoOrderCategoryItemsDefaultKey : (Any?) -> Any? {
    /**
     * Always returns null, so items get no explicit key and fall back to position.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Any? = null
}
