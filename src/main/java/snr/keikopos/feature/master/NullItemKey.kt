package snr.keikopos.feature.master

// Default content type for list items: always null.
object NullItemKey : (Any?) -> Nothing? {
    /**
     * Every item gets the same null type, so all share one content type.
     */
    override fun invoke(@Suppress("UNUSED_PARAMETER") item: Any?): Nothing? = null
}
