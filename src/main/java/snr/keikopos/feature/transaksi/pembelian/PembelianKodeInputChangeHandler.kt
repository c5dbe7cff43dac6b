/*
 * Forwards each edited text value unchanged to onKodeInputChange on the view model.
 */
package snr.keikopos.feature.transaksi.pembelian

class PembelianKodeInputChangeHandler(
    private val viewModel: PembelianViewModel,
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.onKodeInputChange(value)
    }
}
