/*
 * Click action that passes its bound transfer header to the delete callback.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import snr.keikopos.models.TransferStockHeadModel

internal class DeleteItemClick(
    private val onDelete: (TransferStockHeadModel) -> Unit,
    private val item: TransferStockHeadModel
) : () -> Unit {
    override fun invoke() {
        onDelete(item)
    }

}
