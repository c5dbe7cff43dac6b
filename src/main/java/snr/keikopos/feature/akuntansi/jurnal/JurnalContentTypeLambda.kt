/*
 * Turns an index-based content-type lookup into a call on items[index].
 */
package snr.keikopos.feature.akuntansi.jurnal

class JurnalContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
