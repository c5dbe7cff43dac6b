package snr.keikopos.feature.transaksi.service_ticket

/**
 * Callback without ticket state; it only forwards to closeForm.
 */
internal class CloseFormAction(
    private val viewModel: ServiceTicketViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.closeForm()
    }
}
