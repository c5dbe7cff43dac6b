/*
 * Click action that passes its bound transfer header to the undelete callback.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import snr.keikopos.models.TransferStockHeadModel

internal class UndeleteItemClick(
    private val onUndelete: (TransferStockHeadModel) -> Unit,
    private val item: TransferStockHeadModel
) : () -> Unit {
    override fun invoke() {
        onUndelete(item)
    }

}
