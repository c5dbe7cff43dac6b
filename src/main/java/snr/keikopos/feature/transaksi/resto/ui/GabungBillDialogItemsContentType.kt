/*
 * Maps a lazy-list index to a content type by applying contentType to the MejaEntity at that
 * position.
 */
package snr.keikopos.feature.transaksi.resto.ui

import snr.keikopos.db.entities.MejaEntity

class GabungBillDialogItemsContentType(
    private val contentType: (MejaEntity) -> Any?,
    private val items: List<MejaEntity>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
