/*
 * Forwards a selected date-filter label unchanged to the view model's onDateFilterChange handler.
 */
package snr.sollero.feature.transaksi.returjual

class ReturJualDateFilterChange(
    private val viewModel: ReturJualViewModel
) : (String) -> Unit {
    override fun invoke(labelFilter: String) {
        viewModel.onDateFilterChange(labelFilter)
    }
}
