package snr.keikopos.feature.transaksi.penjualan.ui

/**
 * Default content type for list items: always null, whatever the item.
 */
internal object NullContentType : Function1<Any?, Any?> {
    /**
     * Returning null gives every item the same content type, so all items share one type.
     */
    override fun invoke(p1: Any?): Any? = null
}
