/*
 * Wraps a view model's saveItem call as a plain no-argument function. It can be built from either
 * of two view model types.
 */
package snr.keikopos.feature.transaksi.service_ticket

internal class SaveItemAction private constructor(
    private val saveItem: () -> Unit,
) : () -> Unit {
    constructor(
        viewModel: DiagnostikViewModel,
    ) : this({ viewModel.saveItem() })

    constructor(
        viewModel: ServiceTicketViewModel
    ) : this({ viewModel.saveItem() })

    override fun invoke() {
        saveItem()
    }
}
