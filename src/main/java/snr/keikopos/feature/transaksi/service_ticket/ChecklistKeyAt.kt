/*
 * Maps a list index to the key computed from that list item.
 */
package snr.keikopos.feature.transaksi.service_ticket

class ChecklistKeyAt<T : Any>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
