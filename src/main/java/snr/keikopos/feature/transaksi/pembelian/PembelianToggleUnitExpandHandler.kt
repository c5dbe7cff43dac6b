/*
 * Forwards the row index straight to toggleUnitExpand on the view model.
 */
package snr.keikopos.feature.transaksi.pembelian

class PembelianToggleUnitExpandHandler(
    private val viewModel: PembelianViewModel,
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.toggleUnitExpand(index)
    }
}
