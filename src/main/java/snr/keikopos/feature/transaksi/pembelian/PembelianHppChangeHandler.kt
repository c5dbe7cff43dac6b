/*
 * Passes each new Double straight to onHPPChange with the shared view model.
 */
package snr.keikopos.feature.transaksi.pembelian

class PembelianHppChangeHandler(
    private val viewModel: PembelianViewModel,
) : (Double) -> Unit {
    override fun invoke(value: Double) {
        onHPPChange(viewModel, value)
    }
}
