package snr.keikopos.feature.tools

class JenisPreviewItemKey2(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * Key comes from both index and item; items[index] throws when out of range.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
