package snr.keikopos.feature.master

// Item key selector that never provides a key.
internal object UserListNullKey : (Any?) -> Nothing? {
    /**
     * Returns null for every item, whatever its type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
