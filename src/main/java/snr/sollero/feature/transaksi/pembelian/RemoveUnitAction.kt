/*
 * Binds both originalIndex and uIdx so that a call with no arguments forwards them, in that order,
 * to onRemoveUnit.
 */
package snr.sollero.feature.transaksi.pembelian

private class RemoveUnitAction(
    private val onRemoveUnit: (Int, Int) -> Unit,
    private val originalIndex: Int,
    private val uIdx: Int
) : () -> Unit {
    override fun invoke() {
        onRemoveUnit(originalIndex, uIdx)
    }
}
