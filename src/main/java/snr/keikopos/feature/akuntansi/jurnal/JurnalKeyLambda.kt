/*
 * Gives each index the key computed by key from items[index].
 */
package snr.keikopos.feature.akuntansi.jurnal

class JurnalKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
