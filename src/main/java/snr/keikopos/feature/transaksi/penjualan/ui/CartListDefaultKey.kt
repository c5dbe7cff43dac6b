package snr.keikopos.feature.transaksi.penjualan.ui

// Default contentType untuk items(): selalu null.
object CartListDefaultKey : (Any?) -> Nothing? {
    /**
     * Returning null puts every item in one shared content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
