/*
 * No-argument action that calls removeItem with the index captured at construction.
 */
package snr.keikopos.feature.transaksi.returjual

internal class RemoveCartItemAction(
    private val viewModel: ReturJualViewModel,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        viewModel.removeItem(index)
    }
}
