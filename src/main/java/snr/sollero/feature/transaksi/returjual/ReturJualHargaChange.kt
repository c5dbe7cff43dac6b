/*
 * Forwards a new Double value unchanged to the view model's onHargaChange.
 */
package snr.sollero.feature.transaksi.returjual

class ReturJualHargaChange(
    private val viewModel: ReturJualViewModel
) : (Double) -> Unit {
    override fun invoke(value: Double) {
        viewModel.onHargaChange(value)
    }
}
