package snr.sollero.feature.transaksi.pembelian

/**
 * Forwards the chosen page number to the view model unchanged.
 */
private class OnPageChange(
    private val viewModel: PembelianViewModel
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        viewModel.onPageChange(value)
    }
}
