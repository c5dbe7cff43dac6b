/*
 * Forwards an edited end-date string unchanged to the view model's onEndDateChange.
 */
package snr.sollero.feature.transaksi.returjual

class ReturJualEndDateChange(
    private val viewModel: ReturJualViewModel
) : (String) -> Unit {
    override fun invoke(date: String) {
        viewModel.onEndDateChange(date)
    }
}
