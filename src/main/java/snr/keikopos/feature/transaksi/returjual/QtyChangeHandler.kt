/*
 * Forwards each new quantity, as a Double, to onQtyChange without checks.
 */
package snr.keikopos.feature.transaksi.returjual

internal class QtyChangeHandler(
    private val viewModel: ReturJualViewModel,
) : (Double) -> Unit {
    override fun invoke(qty: Double) {
        viewModel.onQtyChange(qty)
    }
}
