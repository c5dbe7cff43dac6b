package snr.keikopos.feature.master

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Throws IndexOutOfBoundsException when index is outside items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
