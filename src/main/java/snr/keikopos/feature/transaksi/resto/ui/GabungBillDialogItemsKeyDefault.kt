/*
 * Default function for MejaEntity that ignores its argument and always returns null.
 */
package snr.keikopos.feature.transaksi.resto.ui

import snr.keikopos.db.entities.MejaEntity

object GabungBillDialogItemsKeyDefault : Function1<MejaEntity, Void?> {
    override fun invoke(it: MejaEntity): Void? {
        return null
    }
}
