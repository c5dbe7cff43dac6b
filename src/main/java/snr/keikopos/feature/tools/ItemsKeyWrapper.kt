/*
 * Maps an index to the key of items[index] by calling the key lambda.
 */
package snr.keikopos.feature.tools

class ItemsKeyWrapper(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
