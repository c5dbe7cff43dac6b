/*
 * Binds onEdit to one originalIndex, giving a no-argument click handler.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

internal class CartListEditAction(
    private val onEdit: ((Int) -> Unit),
    private val originalIndex: Int
) : () -> Unit {
    override fun invoke() { onEdit(originalIndex) }
}
