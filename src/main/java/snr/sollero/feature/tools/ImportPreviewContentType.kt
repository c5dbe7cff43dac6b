package snr.sollero.feature.tools

class ImportPreviewContentType(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Read only for its bounds check, so an out-of-range index still throws.
        items[index]
        // All items share the default (null) content type
        return null
    }
}
