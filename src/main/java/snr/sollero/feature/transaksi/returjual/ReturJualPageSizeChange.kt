/*
 * Forwards a requested page size to the view model's onPageSizeChange.
 */
package snr.sollero.feature.transaksi.returjual

class ReturJualPageSizeChange(
    private val viewModel: ReturJualViewModel
) : (Int) -> Unit {
    override fun invoke(size: Int) {
        viewModel.onPageSizeChange(size)
    }
}
