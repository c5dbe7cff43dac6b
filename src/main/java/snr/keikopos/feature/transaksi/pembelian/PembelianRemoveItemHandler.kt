/*
 * Passes the chosen row index with the view model to removeItem.
 */
package snr.keikopos.feature.transaksi.pembelian

class PembelianRemoveItemHandler(
    private val viewModel: PembelianViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        removeItem(viewModel, index)
    }
}
