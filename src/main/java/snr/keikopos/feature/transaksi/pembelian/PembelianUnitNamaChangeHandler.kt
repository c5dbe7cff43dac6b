/*
 * Forwards each edited text value unchanged to onUnitInputNamaChange on the view model.
 */
package snr.keikopos.feature.transaksi.pembelian

class PembelianUnitNamaChangeHandler(
    private val viewModel: PembelianViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onUnitInputNamaChange(value)
    }
}
