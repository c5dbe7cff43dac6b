package snr.keikopos.feature.produksi

/** Default lookup for lazy list items that yields no value. */
object SpkItemsNoKey : (Any?) -> Nothing? {
    /**
     * Returns null for any input.
     */
    override fun invoke(item: Any?): Nothing? = null
}
