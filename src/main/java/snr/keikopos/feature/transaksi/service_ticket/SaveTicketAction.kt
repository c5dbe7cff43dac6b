/*
 * Wraps the view model's saveTicket call as a no-argument callback.
 */
package snr.keikopos.feature.transaksi.service_ticket

internal class SaveTicketAction(
    private val viewModel: ServiceTicketViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.saveTicket()
    }
}
