/*
 * Wraps an optional delete callback and one retur jual head record as a no-argument action.
 */
package snr.keikopos.feature.transaksi.returjual

import snr.keikopos.models.ReturJualHeadModel

// Compose lambda for onDelete callback
class DeleteItemAction(
    private val onDelete: ((ReturJualHeadModel) -> Unit)?,
    private val item: ReturJualHeadModel
) : Function0<Unit> {
    override fun invoke() {
        // A null onDelete makes invoking this a no-op.
        onDelete?.invoke(item)
        return
    }
}
