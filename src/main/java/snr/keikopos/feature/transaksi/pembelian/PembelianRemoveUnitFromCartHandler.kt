/*
 * Forwards item index, then unit index, unchanged and in that order, to removeUnitFromCart.
 */
package snr.keikopos.feature.transaksi.pembelian

class PembelianRemoveUnitFromCartHandler(
    private val viewModel: PembelianViewModel,
) : (Int, Int) -> Unit {
    override fun invoke(itemIndex: Int, unitIndex: Int) {
        viewModel.removeUnitFromCart(itemIndex, unitIndex)
    }
}
