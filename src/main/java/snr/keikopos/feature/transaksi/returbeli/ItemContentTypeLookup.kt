/*
 * Maps an index to contentType applied to the element of items there; out-of-range indices throw.
 */
package snr.keikopos.feature.transaksi.returbeli

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
