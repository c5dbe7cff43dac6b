/*
 * Turns a per-item key function into an index-based lookup over items.
 */
package snr.keikopos.feature.produksi

private class RekananListKeyMapper(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any = key(items[index])
}
