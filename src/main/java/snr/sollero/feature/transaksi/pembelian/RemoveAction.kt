/*
 * Turns onRemove into a call with no arguments that carries the captured originalIndex.
 */
package snr.sollero.feature.transaksi.pembelian

private class RemoveAction(
    private val onRemove: (Int) -> Unit,
    private val originalIndex: Int
) : () -> Unit {
    override fun invoke() {
        onRemove(originalIndex)
    }
}
