/*
 * Wraps the view model's openAddItem call as a no-argument callback.
 */
package snr.keikopos.feature.transaksi.service_ticket

internal class OpenAddItemAction(
    private val viewModel: ServiceTicketViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.openAddItem()
    }
}
