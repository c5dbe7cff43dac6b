package snr.sollero.feature.transaksi.pembelian

/**
 * Function object forwarding the date filter value to the view model unchanged.
 */
private class OnDateFilterChange(
    private val viewModel: PembelianViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onDateFilterChange(value)
    }
}
