package snr.keikopos.feature.master

/**
 * Adapts a per-item [key] against the original items list, looked up by index.
 */
class ItemKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws if index is outside items.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
