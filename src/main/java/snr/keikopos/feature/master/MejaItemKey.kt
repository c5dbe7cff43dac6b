/*
 * Maps a grid index to its item and returns key's result for it.
 */
package snr.keikopos.feature.master

public class MejaItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
