/*
 * Binds one ticket to openDetail on the view model, giving a callback that takes no arguments.
 */
package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.entities.ServiceTicketEntity

internal class OpenDetailAction(
    private val viewModel: ServiceTicketViewModel,
    private val ticket: ServiceTicketEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.openDetail(ticket)
    }
}
