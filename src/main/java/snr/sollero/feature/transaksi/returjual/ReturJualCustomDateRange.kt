/*
 * Passes a start and end date string pair straight to the view model's applyCustomDateRange.
 */
package snr.sollero.feature.transaksi.returjual

class ReturJualCustomDateRange(
    private val viewModel: ReturJualViewModel
) : (String, String) -> Unit {
    override fun invoke(startDate: String, endDate: String) {
        viewModel.applyCustomDateRange(startDate, endDate)
    }
}
