/*
 * Maps a lazy-list index to a key by passing the MejaEntity at that index to key.
 */
package snr.keikopos.feature.transaksi.resto.ui

import snr.keikopos.db.entities.MejaEntity

class GabungBillDialogItemsKey(
    private val key: (Any) -> Any,
    private val items: List<MejaEntity>
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
