/*
 * Forwards an edited start-date string unchanged to the view model's onStartDateChange.
 */
package snr.sollero.feature.transaksi.returjual

class ReturJualStartDateChange(
    private val viewModel: ReturJualViewModel
) : (String) -> Unit {
    override fun invoke(date: String) {
        viewModel.onStartDateChange(date)
    }
}
