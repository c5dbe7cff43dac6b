/*
 * Adapts the view model's applyCustomDateRange into a two-string function value and forwards both
 * arguments in order.
 */
package snr.keikopos.feature.transaksi.returjual

// Compose lambda forwarding to ReturJualViewModel.applyCustomDateRange
class ReturJualApplyCustomDateRange(private val viewModel: ReturJualViewModel) : Function2<String, String, Unit> {
    override fun invoke(p0: String, p1: String) = viewModel.applyCustomDateRange(p0, p1)
}
