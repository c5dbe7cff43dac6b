package snr.keikopos.feature.transaksi.service_ticket

/**
 * Callback without ticket state; saveItem works from the view model's state.
 */
internal class SaveItemAction(
    private val viewModel: ServiceTicketViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.saveItem()
    }
}
