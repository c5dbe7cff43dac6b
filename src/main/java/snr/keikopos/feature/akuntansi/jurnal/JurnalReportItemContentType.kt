/*
 * Adapts a per-item content-type function into an index-based one by reading items at that index.
 */
package snr.keikopos.feature.akuntansi.jurnal

internal class JurnalReportItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
