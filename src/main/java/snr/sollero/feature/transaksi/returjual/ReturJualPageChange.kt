/*
 * Forwards a requested page number to the view model's onPageChange.
 */
package snr.sollero.feature.transaksi.returjual

class ReturJualPageChange(
    private val viewModel: ReturJualViewModel
) : (Int) -> Unit {
    override fun invoke(page: Int) {
        viewModel.onPageChange(page)
    }
}
