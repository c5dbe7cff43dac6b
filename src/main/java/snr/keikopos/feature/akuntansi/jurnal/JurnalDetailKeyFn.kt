/*
 * Turns a list index into the key that key returns for the item there.
 */
package snr.keikopos.feature.akuntansi.jurnal

@Suppress("UNCHECKED_CAST")
class JurnalDetailKeyFn(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key.invoke(items[index])
}
