package snr.sollero.feature.transaksi.pembelian

/**
 * Forwards the chosen page size to the view model unchanged.
 */
private class OnPageSizeChange(
    private val viewModel: PembelianViewModel
) : (Int) -> Unit {
    override fun invoke(value: Int) {
        viewModel.onPageSizeChange(value)
    }
}
