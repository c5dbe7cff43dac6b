/*
 * Wraps an optional undelete callback and one retur jual head record as a no-argument action.
 */
package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.models.ReturJualHeadModel

// Compose lambda for onUndelete callback
class UndeleteItemAction(
    private val onUndelete: ((ReturJualHeadModel) -> Unit)?,
    private val item: ReturJualHeadModel
) : Function0<Unit> {
    override fun invoke() {
        // A null onUndelete makes invoking this a no-op.
        onUndelete?.invoke(item)
        return
    }
}
