package snr.keikopos.feature.transaksi.service_ticket

internal class CloseFormAction(
    private val viewModel: DiagnostikViewModel,
) : () -> Unit {
    /**
     * Closes the form held by the view model.
     */
    override fun invoke() {
        viewModel.closeForm()
    }
}
