package snr.keikopos.feature.master

/**
 * Adapts a per-item [contentType] against the original items list, looked up by index.
 */
class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws if index is outside the items list it wraps.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
