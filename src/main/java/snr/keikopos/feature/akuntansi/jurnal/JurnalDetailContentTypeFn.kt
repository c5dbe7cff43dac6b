/*
 * Turns a list index into the content type that contentType returns for the item at that index.
 */
package snr.keikopos.feature.akuntansi.jurnal

@Suppress("UNCHECKED_CAST")
class JurnalDetailContentTypeFn(
    private val contentType: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = contentType.invoke(items[index])
}
