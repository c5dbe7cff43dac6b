/*
 * Maps a list index to a key computed from its item alone.
 */
package snr.keikopos.feature.shared

internal class ItemKeyLookup(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
