/*
 * Forwards a Double value to onHargaChange, the same call that ReturJualHargaChange makes.
 */
package snr.sollero.feature.transaksi.returjual

class ReturJualHargaChangeAlt(
    private val viewModel: ReturJualViewModel
) : (Double) -> Unit {
    override fun invoke(value: Double) {
        viewModel.onHargaChange(value)
    }
}
