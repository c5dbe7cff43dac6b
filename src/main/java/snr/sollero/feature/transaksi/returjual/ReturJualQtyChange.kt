/*
 * Forwards a new Double value unchanged to the view model's onQtyChange.
 */
package snr.sollero.feature.transaksi.returjual

class ReturJualQtyChange(
    private val viewModel: ReturJualViewModel
) : (Double) -> Unit {
    override fun invoke(value: Double) {
        viewModel.onQtyChange(value)
    }
}
