/*
 * Forwards each edited text value unchanged to onUnitInputHargaJualChange on the view model.
 */
package snr.keikopos.feature.transaksi.pembelian

class PembelianUnitHargaJualChangeHandler(
    private val viewModel: PembelianViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onUnitInputHargaJualChange(value)
    }
}
