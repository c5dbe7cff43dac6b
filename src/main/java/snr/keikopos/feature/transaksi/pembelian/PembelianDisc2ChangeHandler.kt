/*
 * Passes each new Double straight to onDisc2Change with the shared view model.
 */
package snr.keikopos.feature.transaksi.pembelian

class PembelianDisc2ChangeHandler(
    private val viewModel: PembelianViewModel,
) : (Double) -> Unit {
    override fun invoke(value: Double) {
        onDisc2Change(viewModel, value)
    }
}
