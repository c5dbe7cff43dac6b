/*
 * Binds a fixed index to onBatch so it runs without arguments.
 */
package snr.keikopos.feature.transaksi.returjual

internal class OpenBatchAction(
    private val onBatch: (Int) -> Unit,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        onBatch(index)
    }
}
