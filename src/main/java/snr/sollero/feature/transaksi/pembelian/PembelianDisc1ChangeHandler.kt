package snr.sollero.feature.transaksi.pembelian

/**
 * Forwards the first discount value to the view model unchanged.
 */
class PembelianDisc1ChangeHandler(
    private val viewModel: PembelianViewModel,
) : (Double) -> Unit {
    override fun invoke(value: Double) {
        viewModel.onDisc1Change(value)
    }
}
