/*
 * Passes each new Double straight to onDisc1Change with the shared view model.
 */
package snr.keikopos.feature.transaksi.pembelian

class PembelianDisc1ChangeHandler(
    private val viewModel: PembelianViewModel,
) : (Double) -> Unit {
    override fun invoke(value: Double) {
        onDisc1Change(viewModel, value)
    }
}
