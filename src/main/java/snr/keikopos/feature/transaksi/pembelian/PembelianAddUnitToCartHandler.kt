/*
 * Forwards a row index straight to addUnitToCart on the view model.
 */
package snr.keikopos.feature.transaksi.pembelian

class PembelianAddUnitToCartHandler(
    private val viewModel: PembelianViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.addUnitToCart(index)
    }
}
