package snr.sollero.feature.transaksi.pembelian

/**
 * Forwards the non-cash amount unchanged to the view model.
 */
class NonTunaiChangeFunction(
    private val viewModel: PembelianViewModel
) : (Double) -> Unit {
    override fun invoke(nontunai: Double) = viewModel.onNonTunaiChange(nontunai)
}
