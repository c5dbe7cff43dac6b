/*
 * Adapts a per-item key function into an index-based one; the index must be within items.
 */
package snr.keikopos.feature.akuntansi.jurnal

internal class JurnalReportItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
