/*
 * Click action that passes its bound transfer header to the edit callback.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import snr.keikopos.models.TransferStockHeadModel

internal class EditItemClick(
    private val onEdit: (TransferStockHeadModel) -> Unit,
    private val item: TransferStockHeadModel
) : () -> Unit {
    override fun invoke() {
        onEdit(item)
    }

}
