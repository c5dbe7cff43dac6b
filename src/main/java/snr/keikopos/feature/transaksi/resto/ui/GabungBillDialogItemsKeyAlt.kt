/*
 * Performs the same index-to-key mapping as for MejaEntity, but over items of any type.
 */
package snr.keikopos.feature.transaksi.resto.ui

class GabungBillDialogItemsKeyAlt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
