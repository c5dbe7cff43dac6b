/*
 * Turns a per-item content-type selector into an index lookup over the item list.
 */
package snr.keikopos.feature.sections

private class TransaksiMenuGridContentType(private val contentType: (TransaksiMenuItem) -> Any?, private val items: List<TransaksiMenuItem>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
