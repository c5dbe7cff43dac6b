/*
 * Binds onRemove to one originalIndex, giving a no-argument click handler.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

internal class CartListRemoveAction(
    private val onRemove: (Int) -> Unit,
    private val originalIndex: Int
) : () -> Unit {
    override fun invoke() { onRemove(originalIndex) }
}
