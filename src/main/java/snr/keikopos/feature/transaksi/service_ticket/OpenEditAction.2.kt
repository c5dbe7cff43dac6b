package snr.keikopos.feature.transaksi.service_ticket

import snr.keikopos.db.entities.ServiceTicketEntity

/**
 * Binds one ticket to a no-argument callback that opens it for editing.
 */
internal class OpenEditAction(
    private val viewModel: ServiceTicketViewModel,
    private val ticket: ServiceTicketEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.openEdit(ticket)
    }
}
