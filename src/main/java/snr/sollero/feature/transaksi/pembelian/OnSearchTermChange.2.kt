package snr.sollero.feature.transaksi.pembelian

/**
 * Forwards each search term change to the view model unchanged.
 */
private class OnSearchTermChange(
    private val viewModel: PembelianViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onSearchTermChange(value)
    }
}
