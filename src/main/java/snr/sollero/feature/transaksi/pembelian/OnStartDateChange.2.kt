package snr.sollero.feature.transaksi.pembelian

/**
 * Forwards the start date text to the view model as typed.
 */
private class OnStartDateChange(
    private val viewModel: PembelianViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onStartDateChange(value)
    }
}
