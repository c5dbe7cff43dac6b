/*
 * Wraps a view model's closeForm call as a plain no-argument function. It can be built from either
 * of two view model types.
 */
package snr.keikopos.feature.transaksi.service_ticket

internal class CloseFormAction private constructor(
    private val closeForm: () -> Unit,
) : () -> Unit {
    constructor(
        viewModel: DiagnostikViewModel,
    ) : this({ viewModel.closeForm() })

    constructor(
        viewModel: ServiceTicketViewModel
    ) : this({ viewModel.closeForm() })

    override fun invoke() {
        closeForm()
    }
}
