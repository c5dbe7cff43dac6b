/*
 * Passes each new Double straight to onQtyChange with the shared view model.
 */
package snr.keikopos.feature.transaksi.pembelian

class PembelianQtyChangeHandler(
    private val viewModel: PembelianViewModel,
) : (Double) -> Unit {
    override fun invoke(value: Double) {
        onQtyChange(viewModel, value)
    }
}
