package snr.keikopos.feature.transaksi.returjual

// Default content type for list items: always null
object ReturJualNullKey : Function1<Any?, Void?> {
    /**
     * Returns null for every item, so all rows share one content type.
     */
    override fun invoke(p1: Any?) = null
}
