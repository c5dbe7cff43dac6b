package snr.keikopos.feature.shared

internal class ItemIndexedContentTypeLookup(
    private val items: List<Any>
) : (Int) -> Any? {
    // Every row shares the same (null) content type
    override fun invoke(index: Int): Any? {
        // Evaluated only for the bounds check, which throws on a bad index.
        items[index]
        return null
    }
}
