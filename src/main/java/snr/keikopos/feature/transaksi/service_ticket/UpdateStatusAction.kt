/*
 * Pairs a fixed ticket with the status string given at call time and passes both to updateStatus.
 */
package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.entities.ServiceTicketEntity

internal class UpdateStatusAction(
    private val viewModel: ServiceTicketViewModel,
    private val ticket: ServiceTicketEntity
) : (String) -> Unit {
    override fun invoke(newStatus: String) {
        viewModel.updateStatus(ticket, newStatus)
    }
}
