/*
 * Maps a list index to the content type its item's function returns; an out-of-range index throws.
 */
package snr.keikopos.feature.transaksi.service_ticket

class ChecklistContentTypeAt<T : Any>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
