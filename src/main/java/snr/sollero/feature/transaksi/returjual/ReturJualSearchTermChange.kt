/*
 * Forwards each search term edit unchanged to the view model's onSearchTermChange.
 */
package snr.sollero.feature.transaksi.returjual

class ReturJualSearchTermChange(
    private val viewModel: ReturJualViewModel
) : (String) -> Unit {
    override fun invoke(term: String) {
        viewModel.onSearchTermChange(term)
    }
}
