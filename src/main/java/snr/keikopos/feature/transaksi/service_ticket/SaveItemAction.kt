package snr.keikopos.feature.transaksi.service_ticket

internal class SaveItemAction(
    private val viewModel: DiagnostikViewModel,
) : () -> Unit {
    /**
     * Saves the current form through the view model.
     */
    override fun invoke() {
        viewModel.saveItem()
    }
}
