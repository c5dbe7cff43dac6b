/*
 * Binds the same values as RemoveUnitAction, so a call with no arguments passes originalIndex and
 * then uIdx to onRemoveUnit.
 */
package snr.sollero.feature.transaksi.pembelian

private class RemoveUnitActionAlt(
    private val onRemoveUnit: (Int, Int) -> Unit,
    private val originalIndex: Int,
    private val uIdx: Int
) : () -> Unit {
    override fun invoke() {
        onRemoveUnit(originalIndex, uIdx)
    }
}
