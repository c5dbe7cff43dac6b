package snr.keikopos.feature.transaksi.resto

/** Grid items key default */
object RestoOrderGridItemsDefaultKey : (Any?) -> Any? {
    /**
     * Always returns null, so grid items get no explicit key.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Any? = null
}
