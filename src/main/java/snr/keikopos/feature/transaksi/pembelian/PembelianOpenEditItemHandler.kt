/*
 * Passes the chosen row index with the view model to openEditItem.
 */
package snr.keikopos.feature.transaksi.pembelian

class PembelianOpenEditItemHandler(
    private val viewModel: PembelianViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        openEditItem(viewModel, index)
    }
}
