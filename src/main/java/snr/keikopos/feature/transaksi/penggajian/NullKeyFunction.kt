package snr.keikopos.feature.transaksi.penggajian

// Default per-item function for lazy list items: always yields null.
object NullKeyFunction : (Any?) -> Any? {
    /**
     * Ignores its argument; any item maps to null.
     */
    override fun invoke(item: Any?): Any? = null
}
