package snr.sollero.feature.transaksi.pembelian

/**
 * Forwards the second discount value to the view model unchanged.
 */
class PembelianDisc2ChangeHandler(
    private val viewModel: PembelianViewModel,
) : (Double) -> Unit {
    override fun invoke(value: Double) {
        viewModel.onDisc2Change(value)
    }
}
