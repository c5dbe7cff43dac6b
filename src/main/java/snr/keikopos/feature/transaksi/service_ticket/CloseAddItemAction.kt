/*
 * Wraps the view model's closeAddItem call as a no-argument callback.
 */
package snr.keikopos.feature.transaksi.service_ticket

internal class CloseAddItemAction(
    private val viewModel: ServiceTicketViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.closeAddItem()
    }
}
