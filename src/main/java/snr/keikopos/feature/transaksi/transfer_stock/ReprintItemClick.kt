/*
 * Click action that passes its bound transfer header to the reprint callback.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import snr.keikopos.models.TransferStockHeadModel

internal class ReprintItemClick(
    private val onReprint: (TransferStockHeadModel) -> Unit,
    private val item: TransferStockHeadModel
) : () -> Unit {
    override fun invoke() {
        onReprint(item)
    }

}
