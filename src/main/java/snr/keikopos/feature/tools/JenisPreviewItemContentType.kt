package snr.keikopos.feature.tools

class JenisPreviewItemContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    // Every item shares the default (null) content type.
    override fun invoke(index: Int): Any? {
        // Read only for its bounds check; the value is discarded.
        items[index]
        return null
    }
}
