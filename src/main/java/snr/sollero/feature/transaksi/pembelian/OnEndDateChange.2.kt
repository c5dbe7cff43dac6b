package snr.sollero.feature.transaksi.pembelian

/**
 * Forwards the end date text to the view model as typed.
 */
private class OnEndDateChange(
    private val viewModel: PembelianViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onEndDateChange(value)
    }
}
