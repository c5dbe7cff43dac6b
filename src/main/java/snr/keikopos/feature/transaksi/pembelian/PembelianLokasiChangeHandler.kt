/*
 * Forwards each edited text value unchanged to onLokasiChange on the view model.
 */
package snr.keikopos.feature.transaksi.pembelian

class PembelianLokasiChangeHandler(
    private val viewModel: PembelianViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onLokasiChange(value)
    }
}
