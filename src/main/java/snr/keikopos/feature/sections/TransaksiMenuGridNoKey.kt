package snr.keikopos.feature.sections

// Default key selector for the grid items: no explicit key.
private object TransaksiMenuGridNoKey : (Any?) -> Nothing? {
    /**
     * Returning null means no key, so items fall back to position-based identity.
     */
    override fun invoke(item: Any?): Nothing? = null
}
