/*
 * Maps an index to the key of that element in items; bad indices throw.
 */
package snr.keikopos.feature.transaksi.returbeli

class ItemKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
