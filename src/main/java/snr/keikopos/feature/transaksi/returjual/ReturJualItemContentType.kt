package snr.keikopos.feature.transaksi.returjual

// Maps a list index to the content type of the item at that position
class ReturJualItemContentType(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    Function1<Int, Any?> {
    /**
     * Index must be within items; the type comes from the item, not its position.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
