/*
 * Row click action that toggles which row is expanded and requests that transfer's details.
 */
package snr.keikopos.feature.transaksi.transfer_stock

import snr.keikopos.models.TransferStockHeadModel

internal class ExpandItemClick(
    private val isExpanded: Boolean,
    private val item: TransferStockHeadModel,
    private val onExpand: (String) -> Unit,
    private val expandedItemId: (String?) -> Unit
) : () -> Unit {
    override fun invoke() {
        // An already expanded row stores null and collapses, but details are still requested by
        // noTrx on every click.
        expandedItemId(if (isExpanded) null else item.id)
        onExpand(item.noTrx)
    }

}
