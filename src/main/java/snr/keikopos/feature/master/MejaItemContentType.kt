/*
 * Maps a grid index to its item, then returns contentType for that item.
 */
package snr.keikopos.feature.master

public class MejaItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
