/*
 * Wraps a view model as a string callback, forwarding each date to onDateFilterChange.
 */
package snr.keikopos.feature.transaksi.returbeli

internal class DateFilterChangeRef(
    private val viewModel: ReturBeliViewModel,
) : (String) -> Unit {
    override fun invoke(date: String) {
        viewModel.onDateFilterChange(date)
    }
}
