/*
 * Turns onEdit into a call with no arguments that carries the stored originalIndex.
 */
package snr.sollero.feature.transaksi.pembelian

private class EditAction(
    private val onEdit: (Int) -> Unit,
    private val originalIndex: Int
) : () -> Unit {
    override fun invoke() {
        onEdit(originalIndex)
    }
}
