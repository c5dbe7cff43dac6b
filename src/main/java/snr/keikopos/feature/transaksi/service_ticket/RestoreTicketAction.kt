/*
 * Binds one ticket to restoreTicket on the view model, giving a callback that takes no arguments.
 */
package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.entities.ServiceTicketEntity

internal class RestoreTicketAction(
    private val viewModel: ServiceTicketViewModel,
    private val ticket: ServiceTicketEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.restoreTicket(ticket)
    }
}
