package snr.sollero.feature.transaksi.pembelian

/**
 * Forwards the show-deleted toggle to the view model unchanged.
 */
private class OnTampilkanYangDihapusChange(
    private val viewModel: PembelianViewModel
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        viewModel.onTampilkanYangDihapusChange(value)
    }
}
