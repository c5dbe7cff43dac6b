/*
 * Forwards whichever ticket item it receives to openEditItem, so one instance serves every item.
 */
package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.entities.TicketItemEntity

internal class OpenEditItemAction(
    private val viewModel: ServiceTicketViewModel
) : (TicketItemEntity) -> Unit {
    override fun invoke(p1: TicketItemEntity) {
        viewModel.openEditItem(p1)
    }
}
