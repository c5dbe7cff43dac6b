/*
 * Adapts a per-item contentType function to an index lookup; an out-of-range index throws.
 */
package snr.keikopos.feature.produksi

private class RekananListContentTypeMapper(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = contentType(items[index])
}
