/*
 * Computes an index's key as key(index, items[index]).
 */
package snr.sollero.feature.tools

class ImportPreviewItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
