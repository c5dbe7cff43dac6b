package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.entities.TicketItemEntity

internal class DeleteItemAction(
    private val viewModel: ServiceTicketViewModel
) : (TicketItemEntity) -> Unit {
    /**
     * Forwards the item straight to deleteItem, with no confirmation step here.
     */
    override fun invoke(p1: TicketItemEntity) {
        viewModel.deleteItem(p1)
    }
}
