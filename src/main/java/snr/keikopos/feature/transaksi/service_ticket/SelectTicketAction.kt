/*
 * Wraps one ticket selection as a no-argument function object; invoking it passes the stored
 * ticket to the view model's selectTicket.
 */
package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.entities.ServiceTicketEntity

internal class SelectTicketAction(
    private val viewModel: DiagnostikViewModel,
    private val ticket: ServiceTicketEntity,
) : () -> Unit {
    override fun invoke() {
        viewModel.selectTicket(ticket)
    }
}
